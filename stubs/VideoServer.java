// Stand-in for the video server, its media host and the licence server, which can't be had here.
// For video ID it lists the files FOLDER/ID/<itag>.<ext> and serves them; `verify` always refuses.
// Run: java stubs/VideoServer.java PORT FOLDER
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class VideoServer
{
  public static HttpServer start(int port, File folder) throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> handle(exchange, folder));
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException
  {
    start(Integer.parseInt(args[0]), new File(args[1]));
  }

  private static void handle(HttpExchange exchange, File folder) throws IOException
  {
    String path = exchange.getRequestURI().getPath();
    if (path.equals("/get_video_info"))
      send(exchange, 200, videoInfo(exchange, folder).getBytes(StandardCharsets.UTF_8));
    else if (path.startsWith("/media/") && new File(folder, path.substring(7)).isFile())
      send(exchange, 200, Files.readAllBytes(new File(folder, path.substring(7)).toPath()));
    else
      send(exchange, path.equals("/verify") ? 403 : 404, new byte[0]);
  }

  private static String videoInfo(HttpExchange exchange, File folder)
  {
    String query = exchange.getRequestURI().getRawQuery();
    String id = URLDecoder.decode(query == null ? "" : query.replaceFirst("^video_id=", ""), StandardCharsets.UTF_8);
    File[] files = id.isEmpty() ? null : new File(folder, id).listFiles();
    if ((files == null) || (files.length == 0))
      return "status=fail&reason=" + encode("Unknown video " + id);
    Arrays.sort(files, Comparator.comparingInt(file -> Integer.parseInt(itag(file))));
    String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/" + encode(id) + "/";
    List<String> entries = new ArrayList<>();
    for (File file : files)
      entries.add("itag=" + itag(file) + "&url=" + encode(base + file.getName()));
    return "status=ok&url_encoded_fmt_stream_map=" + encode(String.join(",", entries));
  }

  private static String itag(File file)
  {
    return file.getName().replaceFirst("\\..*", "");
  }

  private static String encode(String value)
  {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
  {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream output = exchange.getResponseBody())
    {
      output.write(body);
    }
  }
}
