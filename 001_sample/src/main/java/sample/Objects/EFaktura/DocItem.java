/*
 * One invoice line; Jackson writes each public field as a JSON key of the same name.
 */
package sample.Objects.EFaktura;

public class DocItem {
    public int docItemLineNo;
    public String docItemDesc;
    public double docItemQty;
    public double docItemUnitPriceWoVat;
    public double docItemVat;
    public double docItemTotalPriceWVat;
}
