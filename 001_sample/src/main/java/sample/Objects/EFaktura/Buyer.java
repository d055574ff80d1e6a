/*
 * Plain data holder for the invoice's buyer, serialized by field name.
 */
package sample.Objects.EFaktura;

public class Buyer {
    public String buyerName;
    public String buyerTin;
    public String buyerVatNumber;
}
