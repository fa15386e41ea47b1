/*
 * Shows the agents of one regency in a table. onCreate shows a progress dialog, reads the regency
 * from the intent and starts loadAgents, which posts it to the server through the shared Volley
 * queue. The JSON array that comes back fills three parallel arrays of address, phone and fax,
 * which showAgents turns into a header row plus one row per agent. The dialog is dismissed on each
 * exit path: a parse failure, a network error, or the end of showAgents.
 */
package com.sybero.pahala.pahalaexpress;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgenActivity extends Activity {
    /**
     * Parallel arrays filled by loadAgents, all sized to the response array, where index i of each
     * belongs to the same agent.
     */
    public String[] addresses, phones, faxes;
    /**
     * Regency name from the launching intent, sent as the request parameter and shown in the
     * heading text.
     */
    public String regency;

    /**
     * Created and shown in onCreate before the request starts, so the dismiss calls in the
     * callbacks always have a dialog to close.
     */
    private ProgressDialog progressDialog;

    public void loadAgents (){
        // Volley runs both the listener and the error listener on the main thread, so they can
        // update views and the dialog directly.
        StringRequest sr=new StringRequest(Request.Method.POST, " http://courier.example/source/agen.php?", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray partners = null;
                try {
                    // A body that isn't a JSON array ends loading here: the dialog is closed and
                    // neither a table nor a message is shown.
                    partners = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    return;
                }
                addresses = new String[partners.length()];
                phones = new String[partners.length()];
                faxes = new String[partners.length()];
                for (int i=0; i<partners.length(); i++) {
                    // A failure on one element is only logged and the loop goes on, so that index
                    // keeps whatever the getString calls set before the failure and null in the
                    // rest.
                    try {
                        JSONObject p = partners.getJSONObject(i);
                        addresses[i] = p.getString("Alamat");
                        phones[i] = p.getString("telp");
                        faxes[i] = p.getString("fax");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showAgents ();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error closes the dialog and shows an alert with a single
                // OK button, and the request is not retried.
                progressDialog.dismiss();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AgenActivity.this);
                dialogBuilder.setTitle("Info");
                dialogBuilder.setMessage("Pastikan gadget anda terhubung dengan internet").setCancelable(false);
                dialogBuilder.setPositiveButton("OK", null);
                dialogBuilder.create().show();
            }
        }){
            @Override
            protected Map <String, String> getParams (){
                Map <String, String> param= new HashMap<String, String>();
                param.put("agen", regency);
                return param;
            }
        };
        AppController.getInstance().addToRequestQueue(sr);
    }

    /**
     * Called only from the response listener, after the three arrays have been filled.
     */
    public void showAgents (){
        // An empty list counts as no agents too.
        // A first address of "KOSONG" means the regency has no agents, so only a message is shown
        // and no table is built.
        if(addresses.length==0 || addresses[0].equals("KOSONG")) {
            TextView listAgen = findViewById(R.id.textView11);
            listAgen.setText("KABUPATEN/KOTA "+regency+" Tidak Mempunyai Agen");
        }
        else {
            TextView listAgen = findViewById(R.id.textView11);
            listAgen.setText("DAFTAR AGEN "+regency);
            TableLayout tl = findViewById(R.id.table_main);
            // Header row of four dark cells: number, address, contact and fax.
            TableRow tr_head = new TableRow(this);
            final TextView no = new TextView(this);
            no.setText(" NO ");
            no.setTextColor(Color.WHITE);
            no.setGravity(Gravity.CENTER);
            no.setBackgroundColor(Color.parseColor("#222121"));
            tr_head.addView(no);
            final TextView alamat = new TextView(this);
            alamat.setText(" ALAMAT ");
            alamat.setTextColor(Color.WHITE);
            alamat.setGravity(Gravity.CENTER);
            alamat.setBackgroundColor(Color.parseColor("#222121"));
            tr_head.addView(alamat);
            final TextView telp = new TextView(this);
            telp.setText(" KONTAK ");
            telp.setTextColor(Color.WHITE);
            telp.setGravity(Gravity.CENTER);
            telp.setBackgroundColor(Color.parseColor("#222121"));
            tr_head.addView(telp);
            final TextView fax = new TextView(this);
            fax.setText(" FAX ");
            fax.setTextColor(Color.WHITE);
            fax.setGravity(Gravity.CENTER);
            fax.setBackgroundColor(Color.parseColor("#222121"));
            tr_head.addView(fax);
            tl.addView(tr_head);
            // k holds the index of the next row to shade darker. It starts at 1 and moves ahead by
            // two each time row i reaches it, so rows 1, 3, 5 and so on get #2D2C2C and the rest
            // get #444242. For example, i=0 is light; i=1 is dark and k becomes 3; i=2 is light;
            // i=3 is dark.
            int k=1;
            for(int i=0; i<addresses.length; ++i) {
                TableRow tr = new TableRow(this);
                final TextView noCell = new TextView(this);
                // The number shown starts at 1, one above the array index.
                noCell.setText("" + (i+1));
                noCell.setTextColor(Color.WHITE);
                noCell.setGravity(Gravity.CENTER);
                if(i==k){
                    noCell.setBackgroundColor(Color.parseColor("#2D2C2C"));
                }else{
                    noCell.setBackgroundColor(Color.parseColor("#444242"));
                }
                tr.addView(noCell);
                final TextView alamatCell = new TextView(this);
                alamatCell.setText(addresses[i]+" ");
                alamatCell.setTextColor(Color.WHITE);
                alamatCell.setGravity(Gravity.LEFT);
                if(i==k){
                    alamatCell.setBackgroundColor(Color.parseColor("#2D2C2C"));
                }else{
                    alamatCell.setBackgroundColor(Color.parseColor("#444242"));
                }
                tr.addView(alamatCell);
                final TextView telpCell = new TextView(this);
                telpCell.setText("" + phones[i]);
                telpCell.setTextColor(Color.WHITE);
                telpCell.setGravity(Gravity.LEFT);
                if(i==k){
                    telpCell.setBackgroundColor(Color.parseColor("#2D2C2C"));
                }else{
                    telpCell.setBackgroundColor(Color.parseColor("#444242"));
                }
                tr.addView(telpCell);
                final TextView faxCell = new TextView(this);
                faxCell.setText("  " + faxes[i] + "  ");
                faxCell.setTextColor(Color.WHITE);
                faxCell.setGravity(Gravity.LEFT);
                if(i==k){
                    faxCell.setBackgroundColor(Color.parseColor("#2D2C2C"));
                }else{
                    faxCell.setBackgroundColor(Color.parseColor("#444242"));
                }
                tr.addView(faxCell);
                tl.addView(tr);
                // shade every other row differently
                if(i==k){
                    k++;
                    k++;
                }
            }
        }

        // Reached from both branches, so the dialog closes whether or not a table was built.
        progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Hides the action bar icon by giving it a transparent colour, while the up arrow above
        // stays shown.
        getActionBar().setIcon(android.R.color.transparent);
        setContentView(R.layout.activity_agen);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("PleaseWait");
        progressDialog.show();

        // Must be read before loadAgents, because getParams sends this value.
        regency = getIntent().getStringExtra("kabupaten");

        loadAgents();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_agen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled but does nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
