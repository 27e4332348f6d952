package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN for Google Play's expansion-file download (not served here): GET /expansion/&lt;main
 * expansion file name&gt; answers a zip of stubs/data/expansion/images/ and thumbs/ (the plain
 * placeholder pictures made by tools/make_expansion_pictures.py), with Content-Length. Entries are
 * stored, in name order, with a fixed time, so the size is the same on every run.
 */
class ExpansionFile extends StandInServer.Part {

    static final String FILE_NAME = "main.46.com.dorrivia.netter2015.obb";
    private static final File DATA = new File("stubs/data/expansion");
    private static final long ENTRY_TIME = 1420070400000L;

    @Override
    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod()) || !path.equals("/expansion/" + FILE_NAME)) {
            StandInServer.reply(exchange, 404, "text/plain", "Not found: " + path);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String folder : new String[]{"images", "thumbs"}) {
                File[] files = new File(DATA, folder).listFiles();
                if (files == null) {
                    throw new IllegalStateException("missing " + new File(DATA, folder).getAbsolutePath());
                }
                Arrays.sort(files);
                for (File file : files) {
                    byte[] data = Files.readAllBytes(file.toPath());
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    ZipEntry entry = new ZipEntry(folder + "/" + file.getName());
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(data.length);
                    entry.setCompressedSize(data.length);
                    entry.setCrc(crc.getValue());
                    entry.setTime(ENTRY_TIME);
                    zip.putNextEntry(entry);
                    zip.write(data);
                    zip.closeEntry();
                }
            }
        }
        StandInServer.reply(exchange, 200, "application/octet-stream", bytes.toByteArray());
    }
}
