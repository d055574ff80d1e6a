/*
 * Seller party data, mirroring the buyer class field for field.
 */
package sample.Objects.EFaktura;

public class Seller {
    public String sellerName;
    public String sellerTin;
    public String sellerVatNumber;
}
