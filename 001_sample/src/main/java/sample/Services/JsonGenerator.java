/*
 * Standalone entry point that fills an Invoice by hand with fixed sample values and prints it as
 * indented JSON through Jackson. It sets one header, seller, buyer, one line item and the totals.
 * The default ObjectMapper picks up the public fields, so each field name becomes a JSON key and
 * the nesting follows the Invoice object tree.
 */
package sample.Services;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import sample.Objects.EFaktura.Buyer;
import sample.Objects.EFaktura.DocItem;
import sample.Objects.EFaktura.DocTotals;
import sample.Objects.EFaktura.Header;
import sample.Objects.EFaktura.Invoice;
import sample.Objects.EFaktura.Seller;

public class JsonGenerator {

    public static void main(String[] args) throws Exception {

        // Create invoice object
        Invoice invoice = new Invoice();

        // HEADER
        Header header = new Header();
        header.docType = "100";
        header.docTypeName = "Фактура";
        header.docDate = "2026-01-09";
        header.docNumber = "INV-001";
        header.docId = "12345";
        invoice.header = header;

        // SELLER
        Seller seller = new Seller();
        seller.sellerName = "МОЈА ФИРМА ДОО";
        seller.sellerTin = "123456789";
        seller.sellerVatNumber = "МК123456789";
        invoice.seller = seller;

        // BUYER
        Buyer buyer = new Buyer();
        buyer.buyerName = "КУПУВАЧ ДОО";
        buyer.buyerTin = "987654321";
        buyer.buyerVatNumber = "МК987654321";
        invoice.buyer = buyer;

        // ITEMS
        List<DocItem> items = new ArrayList<>();
        DocItem item = new DocItem();
        item.docItemLineNo = 1;
        item.docItemDesc = "Кафе";
        item.docItemQty = 2;
        item.docItemUnitPriceWoVat = 100.0;
        item.docItemVat = 18.0;
        // The line total 236.0 is 2 × 100.0 = 200.0 net plus 18 percent of it, 36.0. The totals
        // below repeat these figures, and nothing here computes or checks them.
        item.docItemTotalPriceWVat = 236.0;
        items.add(item);
        invoice.docItems = items;

        // TOTALS
        DocTotals totals = new DocTotals();
        totals.docNetAmount = 200.0;
        totals.docVatAmount = 36.0;
        totals.docGrossAmount = 236.0;
        invoice.docTotals = totals;

        // CONVERT TO JSON
        ObjectMapper mapper = new ObjectMapper();
        // Any field left unset would be written as null, since the default mapper includes nulls.
        String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(invoice);
        System.out.println(json);
    }
}
