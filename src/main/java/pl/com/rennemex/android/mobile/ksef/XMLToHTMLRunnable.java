/*
 * Turns one KSeF invoice XML into a self-contained HTML page and posts the result to a Handler.
 * run calls render, which parses the XML namespace-aware, binds the fa prefix to the root
 * element's namespace and reads the header, party, line and payment fields by XPath. The line
 * items build the item table, the per-rate VAT groups and the running totals. buildHtml then fills
 * one String.format template with the escaped values, and run posts either InvoiceHTMLReady or
 * messageException.
 */
package pl.com.rennemex.android.mobile.ksef;

import android.os.Handler;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.com.rennemex.android.mobile.library.AppTracer;
import pl.com.rennemex.android.mobile.library.AppUtils;
import pl.com.rennemex.android.mobile.library.MyBaseRunnable;

public class XMLToHTMLRunnable extends MyBaseRunnable {
    /**
     * A per-instance log tag, used when a render fails.
     */
    private final String TAG = XMLToHTMLRunnable.class.getSimpleName();
    private final String ksefNumber;
    private final String xml;
    /**
     * Each runnable holds its own formatter. DecimalFormat is not thread-safe, so concurrent
     * render calls on one instance would share it.
     */
    private final DecimalFormat moneyFormatter;

    public XMLToHTMLRunnable(String ksefNumber, String xml, Handler handler) {
        super(handler);
        this.ksefNumber = ksefNumber;
        this.xml = xml;
        // The formatter groups thousands with a space and uses a comma for decimals. For example,
        // 1234567.5 is formatted as "1 234 567,50".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("pl", "PL"));
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator(' ');
        // DecimalFormat rounds half-even by default, so 0.125 is shown as 0,12 and 0.375 as 0,38.
        // A negative amount keeps its minus sign, so -2.31 is shown as -2,31.
        this.moneyFormatter = new DecimalFormat("#,##0.00", symbols);
    }

    @Override
    public void run() {
        super.run();
        try {
            String htmlRender = render();
            // On success the handler receives what InvoiceHTMLReady carries: the KSeF number and
            // the HTML together in one array. Any failure while parsing or rendering is reported
            // as messageException with the exception message instead.
            sendMessage(MainConstants.InvoiceHTMLReady, new String[]{ksefNumber, htmlRender});
        } catch (Exception e) {
            AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(e));
            sendMessage(MainConstants.messageException, AppUtils.getExceptionMessage(e));
        }
    }

    /**
     * render is public and throws, so it can also be called directly; run is the caller that turns
     * its exceptions into messages. It reads the header fields first, then the rows, then the
     * payment block, and passes everything to buildHtml.
     */
    public String render() throws Exception {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, elements carry no namespace URI and the prefixed XPath
        // expressions would match nothing.
        domFactory.setNamespaceAware(true);
        // Reject DOCTYPE declarations where the parser supports it, to block external entities
        try {
            domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        // Malformed XML throws here, and run reports it as messageException.
        Document doc = builder.parse(new InputSource(new StringReader(xml)));
        // Because the namespace is read from the document's root, the expressions need no fixed
        // namespace URI; whatever namespace the root has is used.
        String invoiceNs = doc.getDocumentElement().getNamespaceURI();
        XPath xpath = XPathFactory.newInstance().newXPath();
        // A fresh context is bound on every render call and captures this document's namespace.
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                // Every expression below uses the "fa" prefix, which resolves to whatever
                // namespace the root element declares. Any other prefix is unbound.
                if ("fa".equals(prefix)) return invoiceNs;
                return null;
            }
            public String getPrefix(String namespaceURI) { return null; }
            public Iterator<String> getPrefixes(String namespaceURI) { return null; }
        });

        // A "//" path returns the text of the first match in document order, or "" when there is
        // none.
        String invoiceNumber = eval(xpath, doc, "//fa:P_2");
        String invoiceDate = eval(xpath, doc, "//fa:P_1");
        String currency = eval(xpath, doc, "//fa:KodWaluty");
        String invoiceType = eval(xpath, doc, "//fa:RodzajFaktury");
        String sellerName = eval(xpath, doc, "//fa:Podmiot1/fa:DaneIdentyfikacyjne/fa:Nazwa");
        String sellerNip = eval(xpath, doc, "//fa:Podmiot1/fa:DaneIdentyfikacyjne/fa:NIP");
        // The two address lines are always joined with ", ", so a party with no address shows just
        // ", ".
        String sellerAddr = eval(xpath, doc, "//fa:Podmiot1/fa:Adres/fa:AdresL1") + ", " + eval(xpath, doc, "//fa:Podmiot1/fa:Adres/fa:AdresL2");
        String buyerName = eval(xpath, doc, "//fa:Podmiot2/fa:DaneIdentyfikacyjne/fa:Nazwa");
        String buyerNip = eval(xpath, doc, "//fa:Podmiot2/fa:DaneIdentyfikacyjne/fa:NIP");
        String buyerAddr = eval(xpath, doc, "//fa:Podmiot2/fa:Adres/fa:AdresL1") + ", " + eval(xpath, doc, "//fa:Podmiot2/fa:Adres/fa:AdresL2");

        // Selects every FaWiersz anywhere in the document, in document order, which is also the
        // order of the item table.
        NodeList rowNodes = (NodeList) xpath.evaluate("//fa:FaWiersz", doc, XPathConstants.NODESET);
        StringBuilder rowsHtmlBuilder = new StringBuilder();
        // Each array holds the net sum at index 0 and the VAT sum at index 1 for one rate text.
        // The arrays are updated in place below.
        HashMap<String, double[]> vatStatsMap = new HashMap<>();
        // Both totals are plain double sums of the parsed net values and the per-line VAT. They
        // are rounded to cents only when they are formatted.
        double totalNet = 0;
        double totalVat = 0;

        // An invoice with no FaWiersz elements renders empty item and summary tables, with both
        // totals at 0.
        for (int i = 0; i < rowNodes.getLength(); i++) {
            Node rowNode = rowNodes.item(i);
            // These paths are relative to the current row element, so each value comes from that
            // row only.
            String rowNum = eval(xpath, rowNode, "fa:NrWierszaFa");
            String productName = eval(xpath, rowNode, "fa:P_7");
            // P_8B supplies the quantity and P_8A the unit, and the table shows them in that
            // order.
            String qty = eval(xpath, rowNode, "fa:P_8B");
            String unit = eval(xpath, rowNode, "fa:P_8A");
            String netStr = eval(xpath, rowNode, "fa:P_11");
            String vatRateStr = eval(xpath, rowNode, "fa:P_12");

            // For example, a P_11 of "1234,50" parses to 1234.5, and a P_12 of "zw" parses to 0.
            double netVal = parse(netStr);
            double vatRateVal = parse(vatRateStr);
            // VAT is rounded to whole cents per line, with P_12 read as a percent. For example,
            // 100.00 at 23 gives round(2300) / 100 = 23.00, and 10.05 at 23 gives round(231.15) /
            // 100 = 2.31. A non-numeric rate parses to 0, so that line adds no VAT.
            double vatAmount = Math.round(netVal * vatRateVal) / 100.0;

            // Totals add up the per-line rounded VAT rather than rounding the overall VAT once, so
            // they match the sum of the printed lines.
            totalNet += netVal;
            // A correction line of -10.05 at 23 gives round(-231.15) / 100 = -2.31, so negative
            // lines lower both totals.
            totalVat += vatAmount;

            // Rows are grouped by the raw P_12 text, not its numeric value, so "23" and "23.0"
            // become separate summary rows. Rows with no P_12 are all grouped under the empty
            // string.
            if (!vatStatsMap.containsKey(vatRateStr)) vatStatsMap.put(vatRateStr, new double[]{0, 0});
            double[] stats = vatStatsMap.get(vatRateStr);
            // stats is the map's own array, so these additions are stored in the map.
            if(stats != null) { stats[0] += netVal; stats[1] += vatAmount; }

            // Locale.US affects only this format call. The net amount is already a string from
            // moneyFormatter, so it keeps its Polish separators. The VAT column is the P_12 text
            // followed by %, such as 23%, or zw% for a non-numeric rate. Each cell is escaped
            // here, before the row reaches the template.
            rowsHtmlBuilder.append(String.format(Locale.US,
                "<tr>\n" +
                "    <td>%s</td>\n" +
                "    <td>%s</td>\n" +
                "    <td class=\"right\">%s</td>\n" +
                "    <td>%s</td>\n" +
                "    <td class=\"right\">%s%%</td>\n" +
                "    <td class=\"right\">%s</td>\n" +
                "</tr>",
                safe(rowNum), safe(productName), safe(qty), safe(unit), safe(vatRateStr), moneyFormatter.format(netVal)
            ));
        }

        StringBuilder vatSummaryBuilder = new StringBuilder();
        // HashMap iteration order is unspecified, so the order of the VAT summary rows can differ
        // between invoices and between runs.
        for (String rate : vatStatsMap.keySet()) {
            // Gross is the group's net plus its VAT: rows of 100.00 and 10.05 at 23 give 110.05
            // net, 25.31 VAT and 135.36 gross.
            double[] stats = vatStatsMap.get(rate);
            if(stats == null) stats = new double[]{0,0};
            vatSummaryBuilder.append(String.format(Locale.US,
                "<tr>\n" +
                "\t<td>%s%%</td>\n" +
                "\t<td class='right'>%s</td>\n" +
                "\t<td class='right'>%s</td>\n" +
                "\t<td class='right'>%s</td>\n" +
                "</tr>",
                safe(rate), moneyFormatter.format(stats[0]), moneyFormatter.format(stats[1]), moneyFormatter.format(stats[0] + stats[1])
            ));
        }

        double finalPayment = parse(eval(xpath, doc, "//fa:Rozliczenie/fa:DoZaplaty"));
        // A missing, unparseable or literal zero DoZaplaty falls back to the computed net plus
        // VAT. An invoice whose stated amount due really is 0 therefore shows the computed total.
        if(finalPayment == 0) finalPayment = totalNet + totalVat;

        // The payment fields are shown as the text found in the XML, with no date or account
        // formatting.
        String paymentDeadline = eval(xpath, doc, "//fa:Platnosc/fa:TerminPlatnosci/fa:Termin");
        String bankAccount = eval(xpath, doc, "//fa:Platnosc/fa:RachunekBankowy/fa:NrRB");
        String bankName = eval(xpath, doc, "//fa:Platnosc/fa:RachunekBankowy/fa:NazwaBanku");

        // Text taken from the XML is escaped with safe here. The rows and the VAT summary, already
        // escaped cell by cell, and the formatted amounts are passed unchanged.
        return buildHtml(ksefNumber, safe(invoiceNumber), safe(invoiceDate), safe(currency), safe(invoiceType), safe(sellerName), safe(sellerNip), safe(sellerAddr), safe(buyerName), safe(buyerNip), safe(buyerAddr), rowsHtmlBuilder.toString(), vatSummaryBuilder.toString(), moneyFormatter.format(totalNet), moneyFormatter.format(totalVat), moneyFormatter.format(finalPayment), safe(paymentDeadline), safe(bankAccount), safe(bankName));
    }

    /**
     * The template is passed through String.format, so every literal percent sign in the CSS is
     * written as %%. It takes 21 %s slots, in the order listed in the format call below. Adding a
     * field means keeping both lists aligned. The rows and vatSum arguments are already-built HTML
     * and are inserted as they are.
     */
    private String buildHtml(String ksef, String number, String date, String currency, String type, String sName, String sNip, String sAddr, String bName, String bNip, String bAddr, String rows, String vatSum, String total, String vatTotal, String toPay, String deadline, String bankAcc, String bankName) {
        // Only the template is parsed as a format string, so a % inside any argument, such as a
        // product named 50% off, is copied as it is. The rows were formatted earlier, so their %%
        // has already become a single %.
        String template = 
            "<!DOCTYPE html>\n" +
            "<html>\n" +
            "\t<head>\n" +
            "\t    <meta charset=\"UTF-8\">\n" +
            "\t    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=5.0, user-scalable=yes\">\n" +
            "\t    <style>\n" +
            "\t        body {\n" +
            "\t            font-family: sans-serif;\n" +
            "\t            font-size: 13px;\n" +
            "\t            color: #333;\n" +
            "\t            margin: 15px;\n" +
            "\t            line-height: 1.5;\n" +
            "\t        }\n" +
            "\t        .header-table {\n" +
            "\t            width: 100%%;\n" +
            "\t            margin-bottom: 15px;\n" +
            "\t        }\n" +
            "\t        .section-title {\n" +
            "\t            font-weight: bold;\n" +
            "\t            background: #f2f2f2;\n" +
            "\t            padding: 8px;\n" +
            "\t            margin-top: 15px;\n" +
            "\t            border-bottom: 1px solid #ccc;\n" +
            "\t            font-size: 11px;\n" +
            "\t            text-transform: uppercase;\n" +
            "\t        }\n" +
            "\t        table {\n" +
            "\t            width: 100%%;\n" +
            "\t            border-collapse: collapse;\n" +
            "\t            margin-top: 5px;\n" +
            "\t        }\n" +
            "\t        th, td {\n" +
            "\t            border: 1px solid #eee;\n" +
            "\t            padding: 8px;\n" +
            "\t            text-align: left;\n" +
            "\t        }\n" +
            "\t        th {\n" +
            "\t            background: #fafafa;\n" +
            "\t            color: #666;\n" +
            "\t            font-size: 10px;\n" +
            "\t        }\n" +
            "\t        .right {\n" +
            "\t            text-align: right;\n" +
            "\t        }\n" +
            "\t        .total-section {\n" +
            "\t            margin-top: 20px;\n" +
            "\t            border-top: 2px solid #000;\n" +
            "\t            padding-top: 10px;\n" +
            "\t            text-align: right;\n" +
            "\t        }\n" +
            "\t        .amount-to-pay {\n" +
            "\t            font-size: 22px;\n" +
            "\t            font-weight: bold;\n" +
            "\t            color: #000;\n" +
            "\t            margin-top: 5px;\n" +
            "\t        }\n" +
            "\t        .payment-info {\n" +
            "\t            margin-top: 20px;\n" +
            "\t            padding: 12px;\n" +
            "\t            background: #f9f9f9;\n" +
            "\t            border-left: 5px solid #ccc;\n" +
            "\t        }\n" +
            "\t    </style>\n" +
            "\t</head>\n" +
            "\t<body>\n" +
            "\t\t<table class=\"header-table\">\n" +
            "\t\t\t<tr>\n" +
            "\t\t\t\t<td style=\"border:none; padding:0;\">\n" +
            "\t\t\t\t\t<strong>Numer KSeF:</strong>\n" +
            "\t\t\t\t\t<br/><span style=\"font-size:20px; color:#000;\">%s</span>\n" +
            "\t\t\t\t</td>\n" +
            "\t\t\t</tr>\n" +
            "\t\t</table>\n" +
            "\t\t<table class=\"header-table\">\n" +
            "\t\t\t<tr>\n" +
            "\t\t\t\t<td style=\"border:none; padding:0;\">\n" +
            "\t\t\t\t\t<strong>Numer Faktury:</strong>\n" +
            "\t\t\t\t\t<br/><span style=\"font-size:20px; color:#000;\">%s</span>\n" +
            "\t\t\t\t</td>\n" +
            "\t\t\t\t<td class=\"right\" style=\"border:none; padding:0;\">\n" +
            "\t\t\t\t\t<strong>Data: </strong>%s\n" +
            "\t\t\t\t\t<br/><strong>Typ:</strong> %s\n" +
            "\t\t\t\t</td>\n" +
            "\t\t\t</tr>\n" +
            "\t\t</table>\n" +
            "\t\t<div style=\"display: flex; justify-content: space-between;\">\n" +
            "\t\t\t<div style=\"width: 48%%;\">\n" +
            "\t\t\t\t<div class=\"section-title\">Sprzedawca</div>\n" +
            "\t\t\t\t<div style=\"padding: 5px;\">\n" +
            "\t\t\t\t\t<strong>%s</strong>\n" +
            "\t\t\t\t\t<br/>NIP: %s\n" +
            "\t\t\t\t\t<br/>%s</div>\n" +
            "\t\t\t</div>\n" +
            "\t\t\t<div style=\"width: 48%%;\">\n" +
            "\t\t\t\t<div class=\"section-title\">Nabywca</div>\n" +
            "\t\t\t\t<div style=\"padding: 5px;\">\n" +
            "\t\t\t\t\t<strong>%s</strong>\n" +
            "\t\t\t\t\t<br/>NIP: %s\n" +
            "\t\t\t\t\t<br/>%s</div>\n" +
            "\t\t\t</div>\n" +
            "\t\t</div>\n" +
            "\t\t<div class=\"section-title\">Pozycje faktury</div>\n" +
            "\t\t<table>\n" +
            "\t\t\t<thead>\n" +
            "\t\t\t\t<tr>\n" +
            "\t\t\t\t\t<th>Lp.</th>\n" +
            "\t\t\t\t\t<th>Nazwa</th>\n" +
            "\t\t\t\t\t<th class=\"right\">Ilość</th>\n" +
            "\t\t\t\t\t<th>Miara</th>\n" +
            "\t\t\t\t\t<th class=\"right\">VAT</th>\n" +
            "\t\t\t\t\t<th class=\"right\">Netto</th>\n" +
            "\t\t\t\t</tr>\n" +
            "\t\t\t</thead>\n" +
            "\t\t\t<tbody>%s</tbody>\n" +
            "\t\t</table>\n" +
            "\t\t<div style=\"margin-top: 15px;\">\n" +
            "\t\t\t<div style=\"width: 50%%; float: left;\">\n" +
            "\t\t\t\t<div class=\"section-title\">Podsumowanie VAT</div>\n" +
            "\t\t\t\t<table>\n" +
            "\t\t\t\t\t<thead>\n" +
            "\t\t\t\t\t\t<tr>\n" +
            "\t\t\t\t\t\t\t<th>Stawka</th>\n" +
            "\t\t\t\t\t\t\t<th class=\"right\">Netto</th>\n" +
            "\t\t\t\t\t\t\t<th class=\"right\">VAT</th>\n" +
            "\t\t\t\t\t\t\t<th class=\"right\">Brutto</th>\n" +
            "\t\t\t\t\t\t</tr>\n" +
            "\t\t\t\t\t</thead>\n" +
            "\t\t\t\t\t<tbody>%s</tbody>\n" +
            "\t\t\t\t</table>\n" +
            "\t\t\t</div>\n" +
            "\t\t\t<div class=\"total-section\" style=\"width: 45%%; float: right;\">\n" +
            "\t\t\t\t<div style=\"font-size: 12px; color:#666;\">Netto: %s %s | VAT: %s %s</div>\n" +
            "\t\t\t\t<div class=\"amount-to-pay\">RAZEM: %s %s</div>\n" +
            "\t\t\t</div>\n" +
            "\t\t\t<div style=\"clear: both;\"/>\n" +
            "\t\t</div>\n" +
            "\t\t<div class=\"payment-info\">\n" +
            "\t\t\t<strong>PŁATNOŚĆ</strong>\n" +
            "\t\t\t<br/>Termin: %s\n" +
            "\t\t\t<br/>Konto: %s %s\n" +
            "\t\t</div>\n" +
            "\t</body>\n" +
            "</html>";

        // The currency is repeated after each of the three totals. The bank name is wrapped in
        // parentheses only when present, so an absent one leaves no empty "()".
        return String.format(Locale.US, template, 
            ksef, number, date, type, sName, sNip, sAddr, bName, bNip, bAddr,
            rows, vatSum, total, currency, vatTotal, currency, toPay, currency,
            deadline, bankAcc, bankName.isEmpty() ? "" : "(" + bankName + ")"
        );
    }

    /**
     * The result is trimmed, so whitespace inside an element does not reach the HTML or the number
     * parsing.
     */
    private String eval(XPath xpath, Object node, String expr) throws Exception {
        // Accepts both the document and a row node. evaluate returns the string value of the first
        // matching node, and any XPath error propagates to render's caller.
        String res = xpath.evaluate(expr, node);
        return (res == null) ? "" : res.trim();
    }

    private double parse(String s) {
        // A dash is treated as zero, and a comma decimal is accepted, so "1234,50" gives 1234.5.
        // Any other unparseable text, such as "1 234,50" with a space, also yields 0 rather than
        // failing the render.
        if (s == null || s.isEmpty() || "-".equals(s)) return 0.0;
        // Every comma becomes a dot, so a value with a thousands comma, such as 1,234.50, becomes
        // 1.234.50 and parses to 0. Double.parseDouble also accepts forms such as 1e3, which gives
        // 1000.
        try { return Double.parseDouble(s.replace(",", ".")); } catch (Exception e) { return 0.0; }
    }

    private String safe(String s) {
        // A null input gives an empty string, so the template never receives null. For example, A
        // & B <x> becomes A &amp; B &lt;x&gt;.
        if (s == null) return "";
        // The ampersand is replaced first, so the entities produced by the next two replacements
        // are not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
