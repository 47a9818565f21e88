/*
 * Runs the download, preview and send jobs of InvoiceListActivity end to end against a KSeF API
 * process that TestSupport starts from KsefApiStub.java. The process serves the files in the
 * class-wide temporary folder, and its URL is published in the ksef.api.url property. setUp
 * empties that folder and writes one sale and one purchase FA XML into it. It also writes a
 * freshly generated EC certificate and key where AuthManager looks, and stores the NIP, a
 * remembered key password and a January range in MainUtils. The jobs run on the activity's
 * executor and report through the main looper, so tests poll with waitFor and call settle before
 * reading an error dialog.
 */
package pl.com.rennemex.android.mobile.ksef;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.rennemex.android.mobile.ksef.TestSupport.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.com.rennemex.android.mobile.ksef.auth.AuthManager;
import pl.com.rennemex.android.mobile.ksef.database.Database;
import pl.com.rennemex.android.mobile.ksef.database.DatabaseSchema;
import pl.com.rennemex.android.mobile.ksef.database.InvoiceDao;
import pl.com.rennemex.android.mobile.ksef.database.InvoiceDatastore;

/**
 * The KSeF jobs (download, preview, send) through stubs/KsefApiStub.java, which serves
 * the invoices written to its folder.
 */
@RunWith(RobolectricTestRunner.class)
public class KSeFJobsTest {
    /**
     * The own company's NIP. An XML with this NIP as seller is stored as a sale, and one with it
     * as buyer as a purchase.
     */
    private static final String NIP = "1111111111";
    private static final String PARTNER = "2222222222";
    /**
     * Encrypts the generated private key and is also the stored password the jobs use to open it.
     */
    private static final String PASSWORD = "secret";

    /**
     * A class rule, so the one folder lives as long as the server started once in startStub, which
     * keeps serving from it.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startStub() throws Exception {
        // The server URL is set as a system property before any test builds an activity.
        System.setProperty("ksef.api.url", TestSupport.startStub("KsefApiStub.java", folder.getRoot().getPath()));
    }

    /** KSeF set up as after its setup screen, and one sale and one purchase invoice in KSeF. */
    @Before
    public void setUp() throws Exception {
        // Files from an earlier test, such as purchase2.xml, would otherwise be served as extra
        // invoices.
        for (File file : folder.getRoot().listFiles()) {
            file.delete();
        }
        invoice("sale.xml", "FV/1/2025", NIP, PARTNER);
        invoice("purchase.xml", "FZ/7/2025", PARTNER, NIP);
        // pem[0] holds the certificate and pem[1] the key, both as PEM text. The parent folder is
        // created first because Files.writeString fails when the directory is missing.
        String[] pem = TestSupport.certificateAndKey("EC", PASSWORD);
        AuthManager.getKSeFCertificate().getParentFile().mkdirs();
        Files.writeString(AuthManager.getKSeFCertificate().toPath(), pem[0]);
        Files.writeString(AuthManager.getPrivateKey().toPath(), pem[1]);
        MainUtils.setNIP(NIP);
        MainUtils.setPrivateKeyPassword(PASSWORD);
        // With the password remembered, a download goes ahead without asking for it, unlike
        // passwordGivenOnAnotherDayIsAskedAgain.
        MainUtils.setRememberPrivateKeyPassword(true);
        MainUtils.setInvoiceDateFrom("2025-01-01");
        MainUtils.setInvoiceDateTo("2025-01-31");
    }

    @Test
    public void downloadStoresInvoicesByClass() throws Exception {
        // This invoice has the same number as purchase.xml but a different seller, so the two must
        // be stored as separate purchases.
        invoice("purchase2.xml", "FZ/7/2025", "3333333333", NIP); // another seller, the same number
        // a database left by version 1, where invoice_number was unique
        File file = KSeFApplication.getInstance().getDatabasePath("business_data.db");
        // Builds a version 1 database from the current schema, with invoice_number made unique.
        // The script is split on semicolons because execSQL runs one statement per call, and the
        // blank piece after the last semicolon is skipped.
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            for (String statement : DatabaseSchema.createDatabaseSchema.replace("invoice_number          text", "invoice_number          text unique").split(";")) {
                if (!statement.isBlank()) db.execSQL(statement);
            }
            // This old row shares its number with both downloaded purchases. The final count of 4
            // (this row, the sale and two purchases) shows that the row survives and that the
            // unique constraint no longer blocks equal numbers.
            db.execSQL("insert into invoices (ksef_number, invoice_number) values (?, ?)", new Object[]{"kept", "FZ/7/2025"});
            db.setVersion(1);
        }
        InvoiceListActivity activity = downloaded();
        shadowOf(activity).clickMenuItem(R.id.list_next);
        // One list_next moves to the purchase class, which now holds two rows, so the title ends
        // in "/2]" followed by the purchase header.
        assertTrue(title(activity).endsWith("/2] " + activity.getString(R.string.header_invoice_purchase)));
        assertEquals("FZ/7/2025", activity.getListAdapter().getListItem(0).getInvoiceNumber());
        assertEquals("FZ/7/2025", activity.getListAdapter().getListItem(1).getInvoiceNumber());
        assertEquals(4, DatabaseUtils.queryNumEntries(Database.getReadable(), "invoices"));
    }

    @Test
    public void passwordGivenOnAnotherDayIsAskedAgain() {
        // The password is not remembered and was last given yesterday, so the download must ask
        // for it again, and getPrivateKeyPassword is null right after the click.
        MainUtils.setRememberPrivateKeyPassword(false);
        MainUtils.setPrivateKeyPasswordDate(LocalDate.now().minusDays(1));
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_download_ksef);
        assertNull(MainUtils.getPrivateKeyPassword());

        ((TextView) activity.dialog.findViewById(R.id.private_key)).setText(PASSWORD);
        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> title(activity).equals("[1/1] " + activity.getString(R.string.header_invoice_sale)));
        // Entering the password in the dialog runs the download and stamps today as the date it
        // was last given.
        assertEquals(LocalDate.now(), MainUtils.getPrivateKeyPasswordDate());
    }

    @Test
    public void refusedCertificateShowsErrorAndStoresNothing() throws Exception {
        // a key that does not belong to the certificate: the signature does not verify
        Files.writeString(AuthManager.getPrivateKey().toPath(), TestSupport.certificateAndKey("EC", PASSWORD)[1]);
        // The key file now holds a second generated key, which does not match the certificate
        // written in setUp.
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_download_ksef);
        // The error dialog can appear before all queued work has finished; settle lets that work
        // run out so the texts read below are final.
        waitFor(() -> activity.dialog != null && activity.dialog.isShowing());
        settle(activity);

        assertEquals(activity.getString(R.string.title_error), dialogText(activity, androidx.appcompat.R.id.alertTitle));
        assertTrue(dialogText(activity, R.id.dialog_message).startsWith(activity.getString(R.string.ksef_api_session_authentication_rejected)));
        // Authentication is refused before any invoice is fetched, so the table stays empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(Database.getReadable(), "invoices"));
    }

    @Test
    public void previewDownloadsRendersAndSavesInvoice() throws Exception {
        InvoiceListActivity activity = downloaded();
        String ksefNumber = activity.getListAdapter().getListItem(0).getKsefNumber();
        longClickRow(activity, 0);
        TestSupport.clickPopupMenuItem(R.id.action_invoice_preview);
        // The preview starts only after the XML is fetched and rendered off the main thread. peek
        // waits without taking the intent off the queue, so the get below still finds it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ksefNumber, preview.getStringExtra("ksefNumber"));
        String html = preview.getStringExtra("html");
        // The fragments come from the XML written by invoice and party: the number, both party
        // names, the line description, and totals with a comma decimal separator followed by the
        // currency code.
        for (String part : new String[]{"FV/1/2025", "Firma " + NIP, "Firma " + PARTNER, "Usługa FV/1/2025",
                "Netto: 100,00 PLN | VAT: 23,00 PLN", "RAZEM: 123,00 PLN"}) {
            assertTrue(part, html.contains(part));
        }
        // The stored XML must equal the served file exactly.
        assertEquals(Files.readString(folder.getRoot().toPath().resolve("sale.xml")), storedXml(ksefNumber));

        // The preview intent is fed straight to InvoiceWebviewActivity. save_html writes the html
        // extra to the KSeF number plus ".html" in the external files directory.
        InvoiceWebviewActivity webview = Robolectric.buildActivity(InvoiceWebviewActivity.class, preview).setup().get();
        shadowOf(webview).clickMenuItem(R.id.save_html);
        assertEquals(html, Files.readString(new File(webview.getExternalFilesDir(null), ksefNumber + ".html").toPath()));
    }

    @Test
    public void sendMailsAcceptedInvoicesAndMarksThemSent() throws Exception {
        // Zipping is on and the address, subject and template are set, so send builds an
        // ACTION_SEND intent with a zip stream.
        MainUtils.setXMLZipped(true);
        MainUtils.setEmailAddress("biuro@example.com");
        MainUtils.setLetterSubject("Faktury");
        MainUtils.setLetterTemplate("Dzień dobry");
        downloaded();
        String sale = InvoiceDatastore.getListSale().get(0).getKsefNumber();
        String purchase = InvoiceDatastore.getListPurchase().get(0).getKsefNumber();
        // The purchase is rejected directly in the database and the list is then opened afresh,
        // because the list opened by downloaded() was loaded before the rejection.
        InvoiceDao.updateStatus(Database.getWritable(), -1, purchase);
        // opened again, the list reads the rejection
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        waitFor(() -> title(activity).equals("[1/1] " + activity.getString(R.string.header_invoice_sale)));

        Intent mail = send(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/zip", mail.getType());
        assertArrayEquals(new String[]{"biuro@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Faktury", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Dzień dobry"));
        // In the letter text the accepted sale comes before the REJECTED_STRING marker and the
        // rejected purchase after it.
        assertTrue(text.indexOf(sale) < text.indexOf(MainConstants.REJECTED_STRING));
        assertTrue(text.indexOf(purchase) > text.indexOf(MainConstants.REJECTED_STRING));
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getString(R.string.file_provider_authority), zip.getAuthority());
        // The zip is named "xml_" plus today's ISO date in the external files directory and is
        // shared through the FileProvider authority. It holds only the accepted sale's XML.
        File zipFile = new File(activity.getExternalFilesDir(null), "xml_" + LocalDate.now() + ".zip");
        assertEquals(zipFile.getName(), zip.getLastPathSegment());
        assertEquals(List.of(sale + ".xml"), zipEntries(zipFile));

        // A RESULT_OK from the mail app marks both listed invoices as sent, the rejected one
        // included, as the count of 2 shows.
        shadowOf(activity).receiveResult(mail, Activity.RESULT_OK, null);
        waitFor(() -> DatabaseUtils.queryNumEntries(Database.getReadable(), "invoices", "sent = ?", new String[]{"1"}) == 2);

        // without zipping, a plain letter
        MainUtils.setXMLZipped(false);
        // With zipping off, the letter goes out as ACTION_SENDTO with a bare "mailto:" and no
        // attachment.
        mail = send(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));

        // no mail app: a toast, and nothing starts
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity resolution checked, the mail intent resolves nowhere. The toast is polled
        // because send finishes in the background, and no intent is left queued.
        shadowOf(activity).clickMenuItem(R.id.list_send);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void xmlThatKSeFNoLongerServesStopsSend() throws Exception {
        MainUtils.setXMLZipped(true);
        InvoiceListActivity activity = downloaded();
        // purchase.xml is deleted after the download, so the send job, which fetches the XML from
        // KSeF again, fails with the download-XML message and starts nothing.
        folder.getRoot().toPath().resolve("purchase.xml").toFile().delete();
        shadowOf(activity).clickMenuItem(R.id.list_send);
        waitFor(() -> activity.dialog != null && activity.dialog.isShowing());
        settle(activity);

        assertTrue(dialogText(activity, R.id.dialog_message).startsWith(activity.getString(R.string.ksef_api_session_download_xml_exception)));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void zipThatCannotBeWrittenStopsSend() throws Exception {
        MainUtils.setXMLZipped(true);
        InvoiceListActivity activity = downloaded();
        // A directory at the zip's path makes writing the zip fail. The message is matched by its
        // literal prefix rather than a resource.
        new File(activity.getExternalFilesDir(null), "xml_" + LocalDate.now() + ".zip").mkdirs(); // a folder in the zip's place
        shadowOf(activity).clickMenuItem(R.id.list_send);
        waitFor(() -> activity.dialog != null && activity.dialog.isShowing());
        settle(activity);

        assertTrue(dialogText(activity, R.id.dialog_message).startsWith("Błąd zapisu ZIP"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private static InvoiceListActivity downloaded() {
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_download_ksef);
        // The download is finished once the title shows one of one sale.
        waitFor(() -> title(activity).equals("[1/1] " + activity.getString(R.string.header_invoice_sale)));
        return activity;
    }

    private static Intent send(InvoiceListActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.list_send);
        // peek is polled and get then takes the intent, so each call consumes exactly one started
        // intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Lets the activity's queued work, and the work its messages start, run out. */
    private static void settle(InvoiceListActivity activity) throws Exception {
        // Each round waits for an empty task submitted to the executor and then runs the main
        // looper's messages, which may queue more executor work for the next round.
        for (int i = 0; i < 3; i++) {
            activity.getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String title(InvoiceListActivity activity) {
        // String.valueOf turns a null title into text instead of throwing, so waitFor can poll
        // before the title is set.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private static String dialogText(InvoiceListActivity activity, int id) {
        return ((TextView) activity.dialog.findViewById(id)).getText().toString();
    }

    private static String storedXml(String ksefNumber) {
        return DatabaseUtils.stringForQuery(Database.getReadable(), "select xml from invoices where ksef_number = ?", new String[]{ksefNumber});
    }

    private static List<String> zipEntries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Reads entries until getNextEntry returns null, collecting only their names.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    private static void longClickRow(InvoiceListActivity activity, int position) {
        RecyclerView list = activity.getBinding().recycler;
        // A row's holder exists only once the recycler has laid out the loaded list, so it is
        // polled first.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
    }

    /** An FA invoice with one line of 100.00 net at 23% VAT, issued on 2025-01-15. */
    private static void invoice(String file, String number, String seller, String buyer) throws Exception {
        // Carries the values that preview checks: net 100.00, VAT 23.00, total 123.00, and one
        // line of one unit at 23 percent whose description is "Usługa" plus the number.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Faktura xmlns=\"http://crd.gov.pl/wzor/2025/06/25/13775/\">"
                + "<Naglowek><KodFormularza kodSystemowy=\"FA (3)\" wersjaSchemy=\"1-0E\">FA</KodFormularza></Naglowek>"
                + party("Podmiot1", seller) + party("Podmiot2", buyer)
                + "<Fa><KodWaluty>PLN</KodWaluty><P_1>2025-01-15</P_1><P_2>" + number + "</P_2>"
                + "<P_13_1>100.00</P_13_1><P_14_1>23.00</P_14_1><P_15>123.00</P_15><RodzajFaktury>VAT</RodzajFaktury>"
                + "<FaWiersz><NrWierszaFa>1</NrWierszaFa><P_7>Usługa " + number + "</P_7><P_8A>szt.</P_8A><P_8B>1</P_8B>"
                + "<P_11>100.00</P_11><P_12>23</P_12></FaWiersz></Fa>"
                + "<Platnosc><TerminPlatnosci><Termin>2025-01-29</Termin></TerminPlatnosci></Platnosc></Faktura>\n";
        Files.writeString(folder.getRoot().toPath().resolve(file), xml);
    }

    private static String party(String element, String nip) {
        // The party name is "Firma " plus the NIP, which the preview HTML is expected to contain.
        return "<" + element + "><DaneIdentyfikacyjne><NIP>" + nip + "</NIP><Nazwa>Firma " + nip + "</Nazwa></DaneIdentyfikacyjne>"
                + "<Adres><KodKraju>PL</KodKraju><AdresL1>ul. Długa 1, Gdańsk</AdresL1></Adres></" + element + ">";
    }
}
