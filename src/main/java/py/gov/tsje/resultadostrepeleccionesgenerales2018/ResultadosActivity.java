/*
 * Fetches election results for a chosen office over HTTP as JSON and draws them as two tables
 * built in code. Two spinners pick the office and, only for the governor choice, a department. The
 * button decodes their positions into the candidatura and departamento fields, which a background
 * RetrieveFeedTask then reads to build the request URL. The task downloads the body off the UI
 * thread; onPostExecute then parses it on the UI thread and either shows the no-data text or
 * passes the object to displayData, which fills tableCabecera with summary rows and
 * tableCandidatos with the candidate rows. Any spinner change or new search clears both tables
 * first, and a new search cancels the task still running.
 */
package py.gov.tsje.resultadostrepeleccionesgenerales2018;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the selection state and view references shared by the listeners and the inner task.
 * RetrieveFeedTask is a non-static inner class, so it reads candidatura, departamento and the
 * views of this instance directly.
 */
public class ResultadosActivity extends Activity {

    /**
     * Office code decoded from the office spinner: "" when none is chosen, else "presidente" or
     * "gobernador". Set on each search and read later by the background task for the URL and by
     * displayData for the title.
     */
    String candidatura= "";
    /**
     * Department spinner position as a decimal string, or "" for position 0. It is used both as a
     * URL parameter and as an index into the department string array in displayData.
     */
    String departamento = "";

    Spinner spinnerDepartamentos;
    Spinner spinnerCandidatura;
    Button buttonBuscar;
    TableLayout tableCandidatos;
    TextView textviewErrorNoDatos;
    TableLayout tableCabecera;
    /**
     * Most recent task started by the button, kept so the next search can cancel it; null until
     * the first search.
     */
    RetrieveFeedTask retrieveFeedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultados);

        // These views are looked up once and reused by every listener and by the task, which
        // clears and refills the same two tables.
        tableCandidatos = findViewById(R.id.tablaCandidatos);
        tableCabecera = findViewById(R.id.tablaCabecera);
        textviewErrorNoDatos = findViewById(R.id.error_nodatos_text);

        candidatura = "";
        departamento = "";

        spinnerCandidatura = findViewById(R.id.candidatura_spinner);
        ArrayAdapter<CharSequence> adapterCandidatura = ArrayAdapter.createFromResource(this,
                R.array.candidatura, android.R.layout.simple_spinner_item
        );
        adapterCandidatura.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCandidatura.setAdapter(adapterCandidatura);
        // The listener reads spinnerDepartamentos, which is assigned further down in onCreate, so
        // that assignment has to stay in onCreate, ahead of any selection callback.
        spinnerCandidatura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.i("onItemSelected position", String.valueOf(position));

                // Changing the office invalidates any result on screen, since that result belongs
                // to the previous choice.
                tableCandidatos.removeAllViews();
                tableCabecera.removeAllViews();


                // Only position 2 needs a department, so the department spinner is shown there and
                // hidden for every other position.
                if (position == 2) {
                    //gobernador seleccionado
                    spinnerDepartamentos.setVisibility(View.VISIBLE);
                }else{
                    spinnerDepartamentos.setVisibility(View.GONE);
                    // Resetting to position 0 makes decodeDepartamento return "", so a department
                    // picked earlier for governor is not carried into another office's search.
                    spinnerDepartamentos.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        spinnerDepartamentos = findViewById(R.id.departamento_spinner);
        ArrayAdapter<CharSequence> adapterDepartamentos = ArrayAdapter.createFromResource(this,
                R.array.departamento, android.R.layout.simple_spinner_item
        );
        adapterDepartamentos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDepartamentos.setAdapter(adapterDepartamentos);
        // A new department also invalidates the shown result, so both tables are cleared; no
        // search starts until the button is pressed.
        spinnerDepartamentos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.i("onItemSelected position", String.valueOf(position));

                // Clearing here also runs when the candidatura listener resets this spinner to 0,
                // which is harmless because the tables are already empty by then.
                tableCandidatos.removeAllViews();
                tableCabecera.removeAllViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        buttonBuscar = findViewById(R.id.buscar_button);
        buttonBuscar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The error text and both tables are cleared before each search, and a search still
                // downloading is cancelled, so an earlier result never stays on screen beside a new
                // one.
                if (retrieveFeedTask != null){
                    // cancel(true) also interrupts the background thread, and AsyncTask skips
                    // onPostExecute for a cancelled task, so a superseded download never draws.
                    retrieveFeedTask.cancel(true);
                }
                textviewErrorNoDatos.setVisibility(View.GONE);
                tableCandidatos.removeAllViews();
                tableCabecera.removeAllViews();

                // The positions are decoded at click time, not in the spinner listeners, so the
                // fields match what is visible when the request is built.
                candidatura = decodeCandidatura();
                departamento = decodeDepartamento();
                Log.i("Buscar"," Candidatura="+candidatura+" Departamento="+departamento);
                // A search runs only with an office chosen and, for governor, a department too.
                // Examples: office 1 with department "" gives "presidente" and a search; office 2
                // with department "" gives "gobernador" and "", so only the log line is written;
                // office 0 never searches.
                if ((candidatura.length()>0) && ( (!candidatura.equals("gobernador")) || (departamento.length()>0)  )){
                    // An AsyncTask instance can be executed once only, so a fresh one is created
                    // for each search.
                    retrieveFeedTask = new RetrieveFeedTask( );
                    retrieveFeedTask.execute();
                }else{
                    Log.i("Error","Datos insuficientes");
                }
            }
        });

    }

    /**
     * Maps the office spinner position to the code sent to the server; position 0, or any position
     * other than 1 or 2, gives "". The mapping relies on the item order in R.array.candidatura.
     */
    public String decodeCandidatura(){
        String result = "";
        int candidaturaSpinnerValue = spinnerCandidatura.getSelectedItemPosition();
        //"","presidente","gobernador"
        switch (candidaturaSpinnerValue) {
            case 1:
                result = "presidente";
                break;
            case 2:
                result = "gobernador";
                break;
        }
        return result;
    }

    /**
     * Turns the department position into its decimal string, e.g. position 3 gives "3". Position
     * 0, the first entry, gives "", which the button treats as no department.
     */
    public String decodeDepartamento(){
        String result = String.valueOf(spinnerDepartamentos.getSelectedItemPosition());
        // The raw position is kept rather than a name, so displayData can index
        // R.array.departamento with the same number to get the title text.
        return result.equals("0") ? "" : result;

    }



    /**
     * Downloads the results off the UI thread and renders them on it. It takes no parameters and
     * reads the outer fields at the time it runs.
     */
    class RetrieveFeedTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
        }

        protected String doInBackground(Void... urls) {
            // The base address comes from the system property resultados.url when set, else the
            // built-in default. The path and fixed query parameters follow, then the office code.
            String API_URL = System.getProperty("resultados.url", "https://resultados.tsje.gov.py") + "/publicacion/dinamics/divulgacion.ajax.php?codeleccion=18&candidatura="+candidatura;

            // Only governor adds the department, e.g. "candidatura=gobernador&departamento=3"; for
            // "presidente" the query ends at the office code.
            if (candidatura.equals("gobernador")){
                API_URL+= "&departamento="+departamento;
            }
            Log.i("API_URL", API_URL );
            try {

                URL url = new URL(API_URL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                try{
                    // The status code is only logged. For an error status, getInputStream throws
                    // an IOException, which the outer catch turns into a null result.
                    int resposeCode = urlConnection.getResponseCode();
                    Log.i("resposeCode:",String.valueOf(resposeCode));
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    // readLine strips line endings, so a newline is appended after each line to
                    // keep the body whole for the JSON parser.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();

                    return stringBuilder.toString();
                }
                finally{
                    // disconnect runs whether reading succeeded or threw, so the connection is
                    // released before the outer catch handles the error.
                    urlConnection.disconnect();
                }
            }
            catch(Exception e) {
                // Every failure, whether a malformed URL, a network error or a read error, ends
                // here and yields null for onPostExecute.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        protected void onPostExecute(String response) {
            // A null from a failed download is replaced by a text that is not JSON. It is still
            // logged, but the JSONObject constructor then throws and the catch below only prints
            // the stack trace, so neither the tables nor the no-data text change.
            if(response == null) {
                response = "THERE WAS AN ERROR";
            }
            Log.i("response", response);
            try {
                JSONObject jObject = new JSONObject(response);
                JSONObject totales = jObject.optJSONObject("totales");
                // optInt yields 0 when the key is absent or not a number, and 0 passes the check
                // below, so such a response still goes to displayData. Example: -1 shows the
                // message, while 0 or 120 are drawn.
                int int_escrutadas   = totales.optInt("mesasPublicadas");

                // un valor negativo en mesasPublicadas indica que no hay datos
                if (int_escrutadas>=0){
                    // displayData re-reads totales from the same object; the value parsed here is
                    // used only for this check.
                    displayData(jObject);
                }else{
                    Log.i("Datos Faltantes", response);
                    textviewErrorNoDatos.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Fills tableCabecera with the title and the summary cells for installed tables, time,
         * counted tables and percentage. It then fills tableCandidatos with one header row and two
         * rows per candidate, plus rows for blank votes, null votes and total votes. A JSONException
         * at any step stops the build midway, and a short toast is shown.
         */
        private void displayData(JSONObject jObject){
            try {
                // candidatos is read with getJSONArray, so a response without it throws before any
                // view is added and the catch shows the toast. The totals use optString, which
                // gives "" for a missing key.
                JSONObject totales = jObject.optJSONObject("totales");
                JSONArray candidatos  = jObject.getJSONArray("candidatos");


                String totalMesas = totales.optString("totalMesas");
                String mesasPublicadas = totales.optString("mesasPublicadas");
                String blancos = totales.optString("blancos");
                String nulos = totales.optString("nulos");
                String totalVotos = totales.optString("totalVotos");

                // The time is joined from three separate fields as the server sends them, with no
                // padding. For example, hour 9, minute 5 and second 30 show as 9:5:30.
                JSONObject horaJson = jObject.optJSONObject("hora");
                String hora = horaJson.optString("hour")
                        +":"+horaJson.optString("minute")
                        +":"+horaJson.optString("second");
                // Share of counted tables with two decimals: 1500 of 2000 gives 1500*100/2000 =
                // 75.0 and "75.00%". String.format uses the default locale, so the decimal
                // separator can be a comma. Both values go through getInt here, so a non-numeric
                // value throws and stops the build.
                String porcentajePublicadas = String.format("%.2f", (float)totales.getInt("mesasPublicadas") * (float)100 / (float)totales.getInt("totalMesas")) + "%";


                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Column widths are sized from 90% of the display width in pixels, e.g. 1080 px
                // gives 972.
                int screenWidth = Math.round(size.x * (float)0.9);

                // The title is the office code in upper case. For governor, the department name
                // from R.array.departamento at the index held in departamento is appended, so "3"
                // selects the fourth entry.
                String strTitulo = candidatura.toUpperCase();
                String[] arrayDep = getResources().getStringArray(R.array.departamento);
                if (candidatura=="gobernador"){
                    strTitulo += " - "+arrayDep[Integer.parseInt(departamento)].toUpperCase();
                }



                // Title row: one bold, centred cell on a light gray background.
                TableRow rowTitulo = new TableRow(ResultadosActivity.this);
                rowTitulo.setLayoutParams(new ViewGroup.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                ));
                rowTitulo.setBackgroundColor(Color.LTGRAY);
                rowTitulo.setGravity(Gravity.CENTER);
                {                                  //Titulo
                    TextView txt_titulo = new TextView(ResultadosActivity.this);
                    txt_titulo.setPadding(10, 0, 10, 0);
                    txt_titulo.setGravity(Gravity.CENTER);
                    txt_titulo.setTextSize(15);
                    txt_titulo.setTypeface(null, Typeface.BOLD);
                    txt_titulo.setText(strTitulo);
                    txt_titulo.setTextColor(Color.BLACK);
                    rowTitulo.addView(txt_titulo);

                }
                tableCabecera.addView(rowTitulo);

                // A 1-pixel black view added straight to the table serves as a separator; the same
                // pattern follows each summary block below.
                View vline1 = new View(ResultadosActivity.this);
                vline1.setLayoutParams(new
                        TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                vline1.setBackgroundColor(Color.BLACK);
                tableCabecera.addView(vline1);

                {  //Mesas Instaladas-Hora           Titulo
                    // Each summary block is a small-text label row over a bold value row. Both
                    // rows have two cells, so each label sits over its value in the same column.
                    TableRow rowInstaladasHoraLabel = new TableRow(ResultadosActivity.this);
                    rowInstaladasHoraLabel.setLayoutParams(new ViewGroup.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    ));
                    rowInstaladasHoraLabel.setBackgroundColor(Color.LTGRAY);
                    rowInstaladasHoraLabel.setGravity(Gravity.CENTER);
                    { //Mesas Instaladas Titulo
                        TextView txt_InstaladasLabel = new TextView(ResultadosActivity.this);
                        txt_InstaladasLabel.setPadding(10, 0, 0, 0);
                        txt_InstaladasLabel.setGravity(Gravity.CENTER);
                        txt_InstaladasLabel.setText("Mesas Instaladas");
                        txt_InstaladasLabel.setTextColor(Color.BLACK);
                        txt_InstaladasLabel.setTextSize(10);

                        rowInstaladasHoraLabel.addView(txt_InstaladasLabel);
                    }

                    { //Hora Titulo
                        TextView txt_horaLabel = new TextView(ResultadosActivity.this);
                        txt_horaLabel.setPadding(10, 0, 10, 0);
                        txt_horaLabel.setGravity(Gravity.CENTER);
                        txt_horaLabel.setTextSize(10);
                        txt_horaLabel.setText("Hora");
                        txt_horaLabel.setTextColor(Color.BLACK);

                        rowInstaladasHoraLabel.addView(txt_horaLabel);
                    }
                    tableCabecera.addView(rowInstaladasHoraLabel);

                    // Value row for the labels above: totalMesas as received and the joined time.
                    TableRow rowInstaladasHora = new TableRow(ResultadosActivity.this);
                    rowInstaladasHora.setLayoutParams(new ViewGroup.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    ));

                    rowInstaladasHora.setBackgroundColor(Color.LTGRAY);
                    rowInstaladasHora.setGravity(Gravity.CENTER);
                    {//Mesas Instaladas
                        TextView txt_Instaladas = new TextView(ResultadosActivity.this);
                        txt_Instaladas.setPadding(10, 0, 0, 0);
                        txt_Instaladas.setGravity(Gravity.CENTER);
                        txt_Instaladas.setText(totalMesas);
                        txt_Instaladas.setTextColor(Color.BLACK);
                        txt_Instaladas.setTextSize(15);
                        txt_Instaladas.setTypeface(null, Typeface.BOLD);

                        rowInstaladasHora.addView(txt_Instaladas);
                    }

                    { //Hora
                        TextView txt_hora = new TextView(ResultadosActivity.this);
                        txt_hora.setPadding(10, 0, 10, 0);
                        txt_hora.setGravity(Gravity.CENTER);
                        txt_hora.setText(hora);
                        txt_hora.setTextColor(Color.BLACK);
                        txt_hora.setTextSize(15);
                        txt_hora.setTypeface(null, Typeface.BOLD);
                        rowInstaladasHora.addView(txt_hora);
                    }
                    tableCabecera.addView(rowInstaladasHora);
                }
                View vline2 = new View(ResultadosActivity.this);
                vline2.setLayoutParams(new
                        TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                vline2.setBackgroundColor(Color.BLACK);
                tableCabecera.addView(vline2);


                {
                    // Label row of the second block: counted tables and percentage. The values
                    // follow in the next row.
                    TableRow rowEscrutadasPorcentajeLabel = new TableRow(ResultadosActivity.this);
                    rowEscrutadasPorcentajeLabel.setLayoutParams(new ViewGroup.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    ));
                    rowEscrutadasPorcentajeLabel.setBackgroundColor(Color.LTGRAY);
                    rowEscrutadasPorcentajeLabel.setGravity(Gravity.CENTER);

                    { //Mesas Escrutadas 1era linea (titulo)
                        TextView txt_EscrutadasLabel = new TextView(ResultadosActivity.this);
                        txt_EscrutadasLabel.setPadding(10, 0, 0, 0);
                        txt_EscrutadasLabel.setGravity(Gravity.CENTER);
                        txt_EscrutadasLabel.setText("Mesas Escrutadas");
                        txt_EscrutadasLabel.setTextColor(Color.BLACK);
                        txt_EscrutadasLabel.setTextSize(10);

                        rowEscrutadasPorcentajeLabel.addView(txt_EscrutadasLabel);
                    }

                    { //% 1era linea (titulo)
                        TextView txt_porcentajeLabel = new TextView(ResultadosActivity.this);
                        txt_porcentajeLabel.setPadding(10, 0, 10, 0);
                        txt_porcentajeLabel.setGravity(Gravity.CENTER);
                        txt_porcentajeLabel.setTextSize(10);
                        txt_porcentajeLabel.setText("Porcentaje");
                        txt_porcentajeLabel.setTextColor(Color.BLACK);
                        rowEscrutadasPorcentajeLabel.addView(txt_porcentajeLabel);
                    }
                    tableCabecera.addView(rowEscrutadasPorcentajeLabel);

                }



                {
                    // Value row: mesasPublicadas as received and the formatted percentage.
                    TableRow rowEscrutadasPorcentaje = new TableRow(ResultadosActivity.this);
                    rowEscrutadasPorcentaje.setLayoutParams(new ViewGroup.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    ));

                    rowEscrutadasPorcentaje.setBackgroundColor(Color.LTGRAY);
                    rowEscrutadasPorcentaje.setGravity(Gravity.CENTER);
                    {//valor Mesas escrutadas
                        TextView txt_escrutadas = new TextView(ResultadosActivity.this);
                        txt_escrutadas.setPadding(10, 0, 0, 0);
                        txt_escrutadas.setGravity(Gravity.CENTER);
                        txt_escrutadas.setText(mesasPublicadas);
                        txt_escrutadas.setTextColor(Color.BLACK);
                        txt_escrutadas.setTextSize(15);
                        txt_escrutadas.setTypeface(null, Typeface.BOLD);

                        rowEscrutadasPorcentaje.addView(txt_escrutadas);
                    }

                    { //Porcentaje
                        TextView txt_porcentajeMesas = new TextView(ResultadosActivity.this);
                        txt_porcentajeMesas.setPadding(10, 0, 10, 0);
                        txt_porcentajeMesas.setGravity(Gravity.CENTER);
                        txt_porcentajeMesas.setText(porcentajePublicadas);
                        txt_porcentajeMesas.setTextColor(Color.BLACK);
                        txt_porcentajeMesas.setTextSize(15);
                        txt_porcentajeMesas.setTypeface(null, Typeface.BOLD);

                        rowEscrutadasPorcentaje.addView(txt_porcentajeMesas);
                    }
                    tableCabecera.addView(rowEscrutadasPorcentaje);
                }

                // This last separator closes tableCabecera; everything after it goes into
                // tableCandidatos.
                View vline3 = new View(ResultadosActivity.this);
                vline3.setLayoutParams(new
                        TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                vline3.setBackgroundColor(Color.BLACK);
                tableCabecera.addView(vline3);

                //FIN CABECERA

                int widthList = Math.round(screenWidth * (float)0.1)-1;
                // Together with widthList, these widths split screenWidth 10/70/20, each one pixel
                // less. Rounding adds at most half a pixel per column, so the sum always stays
                // below screenWidth. With 972: 96, 679 and 193, summing to 968.
                int widthCandidate =  Math.round(screenWidth * (float)0.7)-1;
                int widthVotes = Math.round(screenWidth * (float)0.2)-1;
                // Starting at -1 gives one extra pass for the column header before the candidates,
                // so an empty candidatos array still produces the header. Every row uses the same
                // three widths.
                for (int i = -1; i < candidatos.length(); i++) {
                    TableRow tr = new TableRow(ResultadosActivity.this);
                    tr.setLayoutParams(new ViewGroup.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    ));

                    //Row cabecera
                    if (i==-1){
                        // Header row: small labels for list, candidate and votes, followed by a
                        // 2-pixel line, thicker than the 1-pixel lines between candidates.
                        tr.setBackgroundColor(Color.LTGRAY);
                        {

                            TextView txt_cabeceraLista = new TextView(ResultadosActivity.this);
                            txt_cabeceraLista.setText("Lista");
                            txt_cabeceraLista.setTextColor(Color.BLACK);
                            txt_cabeceraLista.setTextSize(10);
                            txt_cabeceraLista.setWidth(widthList);
                            tr.addView(txt_cabeceraLista);
                        }
                        {

                            TextView txt_cabeceraCandidato = new TextView(ResultadosActivity.this);
                            txt_cabeceraCandidato.setTextSize(10);
                            txt_cabeceraCandidato.setText("Candidato");
                            txt_cabeceraCandidato.setWidth(widthCandidate);
                            txt_cabeceraCandidato.setTextColor(Color.BLACK);
                            tr.addView(txt_cabeceraCandidato);
                        }

                        {
                            TextView txt_cabeceraVotos = new TextView(ResultadosActivity.this);
                            txt_cabeceraVotos.setText("Votos");
                            txt_cabeceraVotos.setWidth(widthVotes);
                            txt_cabeceraVotos.setTextColor(Color.BLACK);
                            txt_cabeceraVotos.setTextSize(10);
                            tr.addView(txt_cabeceraVotos);
                        }
                        tableCandidatos.addView(tr);

                        View vline = new View(ResultadosActivity.this);
                        vline.setLayoutParams(new
                                TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                        vline.setBackgroundColor(Color.BLACK);
                        tableCandidatos.addView(vline);

                    }else{
                        //rows data
                        JSONObject json_data = candidatos.getJSONObject(i);
                        // numLista and votos are required. getString and getInt throw when they
                        // are missing, which abandons the rest of the build and leaves the rows
                        // added so far on screen. Name and party use optString and fall back to
                        // "".
                        String numLista = json_data.getString("numLista");
                        String nomCandidato = json_data.optString("nomCandidato");
                        String votosCandidato = String.valueOf(json_data.getInt("votos"));
                        String desPartido = json_data.optString("desPartido");

                        {

                            TextView txt_lista = new TextView(ResultadosActivity.this);
                            txt_lista.setText(numLista);
                            txt_lista.setTextColor(Color.BLACK);
                            txt_lista.setTextSize(10);
                            txt_lista.setWidth(widthList);
                            tr.addView(txt_lista);


                        }
                        {
                            TextView txt_nomcandidato = new TextView(ResultadosActivity.this);
                            txt_nomcandidato.setTextSize(15);
                            txt_nomcandidato.setWidth(widthCandidate);
                            txt_nomcandidato.setSingleLine(false);
                            txt_nomcandidato.setText(nomCandidato);
                            txt_nomcandidato.setTextColor(Color.BLACK);
                            txt_nomcandidato.setTypeface(null, Typeface.BOLD);

                            tr.addView(txt_nomcandidato);
                        }

                        {
                            TextView txt_votos = new TextView(ResultadosActivity.this);
                            txt_votos.setText(votosCandidato);
                            txt_votos.setTextColor(Color.BLACK);
                            txt_votos.setWidth(widthVotes);
                            txt_votos.setTextSize(15);
                            txt_votos.setTypeface(null, Typeface.BOLD);

                            tr.addView(txt_votos);
                        }
                        tableCandidatos.addView(tr);

                        // Each candidate takes two rows: the first holds list, name and votes, and
                        // this second one holds the party name.
                        TableRow secondRow = new TableRow(ResultadosActivity.this);
                        secondRow.setLayoutParams(new ViewGroup.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT
                        ));

                        // col vacio en lista
                        {
                            // Empty cells with the list and votes widths pad this row, so the
                            // party name falls in the candidate column under the name.
                            TextView txt_emptyTextParaAlinearNomPartido = new TextView(ResultadosActivity.this);
                            txt_emptyTextParaAlinearNomPartido.setWidth(widthList);
                            secondRow.addView(txt_emptyTextParaAlinearNomPartido);
                        }
                        {
                            TextView txt_nompartido = new TextView(ResultadosActivity.this);
                            txt_nompartido.setTextSize(10);
                            txt_nompartido.setWidth(widthCandidate);
                            txt_nompartido.setSingleLine(false);
                            txt_nompartido.setText(desPartido);
                            txt_nompartido.setTextColor(Color.BLACK);

                            secondRow.addView(txt_nompartido);
                        }

                        {
                            TextView txt_emptyTextParaAlinearNomPartido2 = new TextView(ResultadosActivity.this);
                            txt_emptyTextParaAlinearNomPartido2.setWidth(widthVotes);
                            secondRow.addView(txt_emptyTextParaAlinearNomPartido2);
                        }


                        tableCandidatos.addView(secondRow);

                        // The 1-pixel line after the party row ends the candidate's block.
                        View vline = new View(ResultadosActivity.this);
                        vline.setLayoutParams(new
                                TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        vline.setBackgroundColor(Color.BLACK);
                        tableCandidatos.addView(vline);

                    }
                }

//FIN BODY TABLE

                {//blancos

                    // The blank, null and total rows share one layout. Two empty cells fill the
                    // list and candidate widths, then the label and value sit right-aligned in the
                    // third column, followed by a 1-pixel line.
                    TableRow rowBlancos = new TableRow(ResultadosActivity.this);
                    rowBlancos.setLayoutParams(new ViewGroup.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    ));
                   rowBlancos.setGravity(Gravity.RIGHT);

                    {
                        TextView txt_emptyBlancos1 = new TextView(ResultadosActivity.this);
                        txt_emptyBlancos1.setWidth(widthList);
                        rowBlancos.addView(txt_emptyBlancos1);
                    }

                    {
                        TextView txt_emptyBlancos2 = new TextView(ResultadosActivity.this);
                        txt_emptyBlancos2.setWidth(widthCandidate);
                        rowBlancos.addView(txt_emptyBlancos2);
                    }

                    {
                        TextView txt_blancos = new TextView(ResultadosActivity.this);
                        txt_blancos.setGravity(Gravity.RIGHT);
                        txt_blancos.setTextSize(15);
                        txt_blancos.setText("Blancos:  "+blancos);
                        txt_blancos.setTextColor(Color.BLACK);
                        txt_blancos.setTypeface(null, Typeface.BOLD);

                        rowBlancos.addView(txt_blancos);
                    }
                    tableCandidatos.addView(rowBlancos);
                    View vlineBlancos = new View(ResultadosActivity.this);
                    vlineBlancos.setLayoutParams(new
                            TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    vlineBlancos.setBackgroundColor(Color.BLACK);
                    tableCandidatos.addView(vlineBlancos);

                }
                {//Nulos

                    // Same layout as the blank-votes row, with totales.nulos as received.
                    TableRow rowNulos = new TableRow(ResultadosActivity.this);
                    rowNulos.setLayoutParams(new ViewGroup.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    ));
                    rowNulos.setGravity(Gravity.RIGHT);

                    {
                        TextView txt_emptyNulos1 = new TextView(ResultadosActivity.this);
                        txt_emptyNulos1.setWidth(widthList);
                        rowNulos.addView(txt_emptyNulos1);
                    }

                    {
                        TextView txt_emptyNulos2 = new TextView(ResultadosActivity.this);
                        txt_emptyNulos2.setWidth(widthCandidate);
                        rowNulos.addView(txt_emptyNulos2);
                    }

                    {
                        TextView txt_nulos = new TextView(ResultadosActivity.this);
                        txt_nulos.setGravity(Gravity.RIGHT);
                        txt_nulos.setTextSize(15);
                        txt_nulos.setText("Nulos:  "+nulos);
                        txt_nulos.setTextColor(Color.BLACK);
                        txt_nulos.setTypeface(null, Typeface.BOLD);

                        rowNulos.addView(txt_nulos);
                    }
                    tableCandidatos.addView(rowNulos);
                    View vlineNulos = new View(ResultadosActivity.this);
                    vlineNulos.setLayoutParams(new
                            TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    vlineNulos.setBackgroundColor(Color.BLACK);
                    tableCandidatos.addView(vlineNulos);

                }

                {//total

                    // The total row shows totalVotos as the server sent it; nothing here sums the
                    // candidate votes.
                    TableRow rowTotal = new TableRow(ResultadosActivity.this);
                    rowTotal.setLayoutParams(new ViewGroup.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    ));
                   rowTotal.setGravity(Gravity.RIGHT);

                    {
                        TextView txt_emptyTotal1 = new TextView(ResultadosActivity.this);
                        txt_emptyTotal1.setWidth(widthList);
                        rowTotal.addView(txt_emptyTotal1);
                    }

                    {
                        TextView txt_emptyTotal2 = new TextView(ResultadosActivity.this);
                        txt_emptyTotal2.setWidth(widthCandidate);
                        rowTotal.addView(txt_emptyTotal2);
                    }

                    {
                        TextView txt_total = new TextView(ResultadosActivity.this);
                        txt_total.setGravity(Gravity.RIGHT);
                        txt_total.setTextSize(15);
                        txt_total.setText("Total:  "+totalVotos);
                        txt_total.setTextColor(Color.BLACK);
                        txt_total.setTypeface(null, Typeface.BOLD);

                        rowTotal.addView(txt_total);
                    }
                    tableCandidatos.addView(rowTotal);
                    View vlineTotal = new View(ResultadosActivity.this);
                    vlineTotal.setLayoutParams(new
                            TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    vlineTotal.setBackgroundColor(Color.BLACK);
                    tableCandidatos.addView(vlineTotal);
                }

//FIN REPORTE


            }catch (JSONException e) {
                // Reached when a required field fails partway through. Rows already added stay on
                // screen, and a short toast reports the failure.
                Log.e("log_tag", "Error parsing data "+e.toString());
                Toast.makeText(getApplicationContext(), "JsonArray fail", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Adds no items; returning true only allows the menu, which stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
