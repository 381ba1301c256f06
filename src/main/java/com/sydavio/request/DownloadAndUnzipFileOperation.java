/*
 * Downloads a ZIP archive from a URL on a background thread, extracts each entry into the app
 * files directory, then calls one listener on the UI thread. A non-200 status, a network failure
 * or an extraction failure aborts the request, closes the client and sends the exception to
 * errorListener wrapped in a VolleyError. Success calls succesListener with an empty string.
 * Entries whose resolved path falls outside the files directory are skipped rather than treated as
 * errors. Files written before a failure stay on disk.
 */
package com.sydavio.request;

import android.app.Activity;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class DownloadAndUnzipFileOperation {
    public DownloadAndUnzipFileOperation(final Activity activity, final String url, final Response.Listener<String> succesListener, final Response.ErrorListener errorListener) {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                AndroidHttpClient client = null;
                HttpGet request = null;
                try
                {
                    // A new client is created per run with the user agent given here, and it is
                    // closed on both the success and the error path.
                    client = AndroidHttpClient.newInstance("JobBoard");
                    request = new HttpGet(url);
                    HttpResponse response = client.execute(request);
                    // Any status other than 200 counts as a failure; the status line becomes the
                    // exception message.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException(response.getStatusLine().toString());
                    }
                    HttpEntity responseEntity = response.getEntity();


                    ZipInputStream zi = new ZipInputStream(responseEntity.getContent());
                    ZipEntry entry;
                    while((entry = zi.getNextEntry()) != null)
                    {
                        Log.v("Decompress", "Unzipping " + entry.getName());

                        // Entry names may contain folders, so the path is built by plain
                        // concatenation and checked against the resolved path below.
                        File outFile = new File(activity.getFilesDir().toString() + File.separator + entry.getName());
                        // Skip entries that would be written outside the files directory
                        if (!outFile.getCanonicalPath().startsWith(activity.getFilesDir().getCanonicalPath() + File.separator)) {
                            zi.closeEntry();
                            continue;
                        }

                        // Parent folders are not created here; an entry whose folder does not yet
                        // exist throws and sends the run to the error path.
                        try (FileOutputStream fout = new FileOutputStream(outFile)) {
                            // Copies one byte at a time until read returns -1 at the end of the
                            // current entry.
                            for (int c = zi.read(); c != -1; c = zi.read()) {
                                fout.write(c);
                            }
                        }

                        zi.closeEntry();
                    }

                    // The client is closed only after the whole stream has been read, because the
                    // entry data comes from its open connection.
                    zi.close();
                    client.close();

                    /* Execution fin de traitement dans le thread UI */
                    activity.runOnUiThread(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            succesListener.onResponse("");
                        }
                    });
                }
                catch(final Exception e)
                {
                    // request and client are null if the failure came before they were set; that
                    // exception is caught here so the error listener is still called.
                    try
                    {
                        // Aborting releases the connection even if the response body was only
                        // partly read.
                        request.abort();
                        client.close();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    /* Execution fin de traitement dans le thread UI */
                    activity.runOnUiThread(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            errorListener.onErrorResponse(new VolleyError(e));
                        }
                    });
                }             	
            }
        });
        thread.start();
    }

}
