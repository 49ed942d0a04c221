/*
 * Lists an account's PDF documents from the server, downloads one PDF into the app's external
 * files directory, and removes those PDFs again. loadStatements builds the document-list URL, adds
 * a document type filter chosen by the app, and maps each returned document through
 * createStatementObject. loadPdf saves the download under a name derived from the statement name
 * and returns a file Uri for it. cleanStatementsDir deletes the .pdf files in that same directory.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.data.model.Statement;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class StatementHelper extends FeedHelper {
    public static final String HTTP_RESPONSE = "httpResponse";
    protected final static Logging LOG = Logging.getInstance(Log.ERROR);
    protected final static String TAG = StatementHelper.class.getSimpleName();
    private static String statementUrl;


    /**
     * Instance method that always returns a new empty list, unrelated to what loadStatements
     * fetches.
     */
    public ArrayList<Statement> getStatements() {
        return new ArrayList<Statement>();
    }

    /**
     * Load the statements of an account from the server, filtered by the
     * document type that belongs to the app.
     *
     * @param context
     * @param app
     * @param accountID
     * @return
     * @throws Exception
     */
    public static ArrayList<Statement> loadStatements(Context context, App app, int accountID) throws Exception {

        ArrayList<Statement> statements = new ArrayList<Statement>();

        String feedUrl = getStatementUrl(context, accountID);
        // The tax app asks for TAX_RECORD documents and the royalty app for STATEMENT documents;
        // for any other app no documentType is added and the server's unfiltered list is
        // requested.
        if (app.getAppId() == AppHelper.APP.TAX_STATEMENTS.getAppId()) {
            // Get tax documents
            feedUrl += "&documentType=TAX_RECORD";
        } else if (app.getAppId() == AppHelper.APP.ROYALTY_STATEMENTS.getAppId()) {
            // Get statements
            feedUrl += "&documentType=STATEMENT";
        }

        InputStream inputStream = FeedHelper.getAuthenticatedInputStream(feedUrl);

        ObjectMapper m = new ObjectMapper();
        // Unlike the setlist loaders this does not check for a null parse result; a missing
        // getDocumentListResponse or documents key throws, and the exception goes to the caller.
        JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

        Iterator<JsonNode> getDocumentListResponse = parentNode.get("getDocumentListResponse")
                .get("documents").getElements();

        while (getDocumentListResponse.hasNext()) {
            JsonNode statementNode = getDocumentListResponse.next();
            Statement statement = createStatementObject(statementNode);
            LOG.d(TAG, "add statement");
            statements.add(statement);
        }

        return statements;
    }

    public static String getStatementUrl(Context context, int accountID) {
        // For example accountID 5 gives SOA_BASE_URL + resource +
        // "?accountId=5&documentFormatType=PDF&orderBy=period&order=DESCENDING", to which
        // loadStatements may append "&documentType=…".
        String baseUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_document_list_rest_url) + "?accountId=" + accountID + "&documentFormatType=PDF"
                + "&orderBy=period&order=DESCENDING";
        return baseUrl;
    }

    public static Statement createStatementObject(JsonNode node) {

        final Statement statement = new Statement();

        // All four keys are read without presence checks, so each document node must carry
        // description, documentFormatType, period and documentId.
        JsonNode name = node.get("description");
        JsonNode documentFormatType = node.get("documentFormatType");
        JsonNode period = node.get("period");
        JsonNode documentId = node.get("documentId");

        statement.setStatementName(name.getTextValue());
        statement.setDocumentFormatType(documentFormatType.getTextValue());
        statement.setStatementPeriod(period.getTextValue());
        statement.setDocumentId(documentId.getIntValue());

        return statement;
    }

    /**
     * Returns null when the status is not 200, when external storage is unavailable, when the
     * saved path is not a regular file, or on any exception, which is logged and not rethrown.
     */
    public static Uri loadPdf(Context context, String pdfURL, String statementName) {

        String uriString = null;
        HttpResponse response;
        Uri uri = null;



        final String FILE_EXTENSION = ".pdf";
        String filename = statementName + FILE_EXTENSION;

        try {
            response = getAuthenticatedHttpResponse(pdfURL);

            if((response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) && (context.getExternalFilesDir(null) != null)){
                // Spaces are stripped from the name, so "Royalty Statement" is saved as
                // RoyaltyStatement.pdf; a later download with the same name overwrites the earlier
                // file.
                File savedPdfFile = new File(context.getExternalFilesDir(null).getPath() + "/" + filename.replace(" ", ""));
                // The output stream is closed once the PDF is written, or when writing fails.
                FileOutputStream pdfOut = new FileOutputStream(savedPdfFile);
                try {
                    response.getEntity().writeTo(pdfOut);
                } finally {
                    pdfOut.close();
                }
                Log.e(TAG, "loadPdf: file size: " + savedPdfFile.length() + " name: " + savedPdfFile.getName()
                + " abs path: " + savedPdfFile.getAbsolutePath() + " can name " + savedPdfFile.getCanonicalPath());

                // The file is checked after writing so that a Uri is handed back only for a
                // regular file that actually exists.
                if (savedPdfFile.isFile()) {
                    // Return the Uri of the saved pdf file to the caller.
                    uri = Uri.fromFile(savedPdfFile);
                    Log.e(TAG, "loadPdf: URI: " + uri);
                    LOG.d(TAG, "content provider: " + uriString);
                } else {
                    Log.e(TAG, "loadPdf: not a file");
                }


            }

        } catch (IOException ioe) {
            LOG.e("Error Creating File", ioe.toString());
        }
        catch (Exception e)
        {
            LOG.e("General Exception", e.toString());
        }

        return uri;
    }

    /**
     * Deletes any PDF files stored in the app's external files directory, where loadPdf saves them.
     * @param context
     */
    public static void cleanStatementsDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // Without external storage loadPdf saved nothing.
        if (dir == null) {
            return;
        }
        // Only regular files whose lower-cased name ends in ".pdf" are deleted, so "A.PDF" goes
        // too, while subdirectories and other files stay.
        File[] files = dir.listFiles();
        for(File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".pdf")) {
                file.delete();
            }
        }
    }
}
