/*
 * Root of the invoice tree that the JSON generator fills and then serializes.
 */
package sample.Objects.EFaktura;

import java.util.List;

public class Invoice {
    public Header header;
    public Seller seller;
    public Buyer buyer;
    public List<DocItem> docItems;
    public DocTotals docTotals;
}
