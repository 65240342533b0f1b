/*
 * Stand-in for the results server, which cannot be reached from here: a small working
 * replacement of its divulgacion.ajax.php endpoint. It tallies the made-up polling-table
 * records (actas) of a data file into the JSON that ResultadosActivity reads.
 * Start: java stubs/ResultadosServer.java PORT DATAFILE
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultadosServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("ResultadosServer on http://localhost:" + args[0] + " with " + args[1]);
    }

    /** Serves the records of the data file on the given port (0 for any free one). */
    public static HttpServer start(int port, Path data) throws IOException {
        List<String[]> records = new ArrayList<>();
        for (String line : Files.readAllLines(data, UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                records.add(line.split(";", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/publicacion/dinamics/divulgacion.ajax.php", exchange -> answer(exchange, records));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> records) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
        }
        String office = query.getOrDefault("candidatura", "");
        // presidente counts every department, gobernador only the one asked for
        String department = office.equals("gobernador") ? query.getOrDefault("departamento", "") : null;

        List<String[]> lists = new ArrayList<>();
        Map<String, Long> votes = new HashMap<>();
        int mesas = 0;
        int publicadas = 0;
        long blancos = 0;
        long nulos = 0;
        long total = 0;
        for (String[] record : records) {
            if (!record[1].equals(office) || (department != null && !record[2].equals(department))) {
                continue;
            }
            if (record[0].equals("lista")) {
                lists.add(record);
            } else if (record[0].equals("acta")) {
                mesas++;
                if (record[4].equals("si")) {
                    publicadas++;
                    for (String listVotes : record[5].split(",")) {
                        String[] listAndVotes = listVotes.split(":");
                        long count = Long.parseLong(listAndVotes[1]);
                        votes.merge(listAndVotes[0], count, Long::sum);
                        total += count;
                    }
                    blancos += Long.parseLong(record[6]);
                    nulos += Long.parseLong(record[7]);
                }
            }
        }
        total += blancos + nulos;

        LocalTime now = LocalTime.now();
        StringBuilder json = new StringBuilder("{\"totales\":{")
                .append("\"totalMesas\":").append(mesas)
                .append(",\"mesasPublicadas\":").append(mesas == 0 ? -1 : publicadas)
                .append(",\"blancos\":").append(blancos)
                .append(",\"nulos\":").append(nulos)
                .append(",\"totalVotos\":").append(total)
                .append("},\"hora\":{\"hour\":").append(now.getHour())
                .append(",\"minute\":").append(now.getMinute())
                .append(",\"second\":").append(now.getSecond())
                .append("},\"candidatos\":[");
        for (String[] list : lists) {
            json.append(list == lists.get(0) ? "{" : ",{")
                    .append("\"numLista\":").append(quote(list[3]))
                    .append(",\"nomCandidato\":").append(quote(list[4]))
                    .append(",\"desPartido\":").append(quote(list[5]))
                    .append(",\"votos\":").append(votes.getOrDefault(list[3], 0L))
                    .append("}");
        }
        byte[] body = json.append("]}").toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
