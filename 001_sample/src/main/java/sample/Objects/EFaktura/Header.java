/*
 * Invoice header values, all held as strings with no validation.
 */
package sample.Objects.EFaktura;

public class Header {
    public String docType;
    public String docTypeName;
    public String docDate;
    public String docNumber;
    public String docId;
}
