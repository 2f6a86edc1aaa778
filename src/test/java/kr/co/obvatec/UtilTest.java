/*
 * Checks the CommonUtilKt and ImageUtilKt helpers and BaseOkHttpClient against real data. This
 * covers JSON lookups, a digest, an AES cipher, text cut-off, image files written to the cache
 * directory, and a local HTTP server that records the headers the client sends. Native graphics
 * mode makes Bitmap encode and decode real pixels, so the sizes checked after rotate and resize
 * are true values.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import host.Host;
import kr.co.obvatec.BaseOkHttpClient;
import kr.co.obvatec.util.CommonUtilKt;
import kr.co.obvatec.util.ImageUtilKt;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

/** The other version's helpers in util/ and its OkHttp client. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {

    @Test
    public void jsonValuesAndHeaderMaps() {
        // A number comes back as the text "3". An empty value is treated as null, the same as a
        // missing key or input that is not JSON.
        String json = "{\"url\":\"https://x\",\"empty\":\"\",\"n\":3,\"headers\":{\"A\":\"1\",\"B\":\"2\"}}";
        assertEquals("https://x", CommonUtilKt.getJsonParamValueString(json, "url"));
        assertEquals("3", CommonUtilKt.getJsonParamValueString(json, "n"));
        assertNull(CommonUtilKt.getJsonParamValueString(json, "empty"));
        assertNull(CommonUtilKt.getJsonParamValueString(json, "missing"));
        assertNull(CommonUtilKt.getJsonParamValueString("not json", "url"));
        // getMapToJsonString turns the text of a nested object into a map, and it gives null for
        // broken JSON.
        Map<String, String> headers = CommonUtilKt.getMapToJsonString(CommonUtilKt.getJsonParamValueString(json, "headers"));
        assertEquals(Map.of("A", "1", "B", "2"), headers);
        assertNull(CommonUtilKt.getMapToJsonString("{broken"));
        // The JSONObject lookup gives null when the value is not an object.
        assertNull(CommonUtilKt.getJsonParamValueJSONObject(json, "url"));
        assertEquals("1", CommonUtilKt.getJsonParamValueJSONObject(json, "headers").optString("A"));
    }

    @Test
    public void digestsCipherAndEllipsize() throws Exception {
        // The digest comes back as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtilKt.getMD5("abc"));

        byte[] key = "0123456789abcdef".getBytes();
        String iv = "fedcba9876543210";
        // The key goes in as Base64 and the IV as 16 characters of text. The output is hex, two
        // characters per byte, so the 5 bytes of "hello" give 10 characters with no padding added.
        String sealed = CommonUtilKt.encrypt("hello", Base64.encodeToString(key, Base64.NO_WRAP), iv);
        assertEquals(10, sealed.length());
        // Decrypting with AES/CTR/NoPadding, using the same key and IV bytes, shows which cipher
        // mode the helper uses.
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv.getBytes()));
        byte[] bytes = new byte[5];
        // Each pair of hex characters is parsed back to one byte, for example "0a" to 10.
        for (int i = 0; i < 5; i++) {
            bytes[i] = (byte) Integer.parseInt(sealed.substring(i * 2, i * 2 + 2), 16);
        }
        assertEquals("hello", new String(cipher.doFinal(bytes)));
        // A 5-character IV is not the 16 bytes AES needs, and encrypt then returns "" instead of
        // throwing.
        assertEquals("", CommonUtilKt.encrypt("hello", Base64.encodeToString(key, Base64.NO_WRAP), "short"));

        // ellipsize keeps the first n characters and adds "..." only when the text is longer than
        // n. Text of exactly n characters is returned as it is, and null stays null.
        assertEquals("abc...", CommonUtilKt.ellipsize("abcdef", 3));
        assertEquals("abc", CommonUtilKt.ellipsize("abc", 3));
        assertNull(CommonUtilKt.ellipsize(null, 3));
    }

    /**
     * Writes a blank bitmap of the given size as JPEG at quality 90, and returns the file so calls
     * can be nested.
     */
    private static File jpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void imagesRotateResizeCopyAndClear() throws Exception {
        File cache = Host.app().getCacheDir();
        File photo = jpeg(new File(cache, "photo.jpg"), 40, 20);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF orientation 6 means a quarter turn, so a correct rotation swaps the sides: 40x20
        // becomes 20x40.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // rotateImageFile rewrites the same File and returns it.
        assertSame(photo, ImageUtilKt.rotateImageFile(photo));
        Bitmap rotated = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());

        File big = jpeg(new File(cache, "big.jpg"), 200, 100);
        long before = big.length();
        // A width of 200 is kept, so this size is not scaled down. Re-encoding does not make the
        // file larger.
        assertSame(big, ImageUtilKt.createResizeImageFile(big));
        assertEquals(200, BitmapFactory.decodeFile(big.getPath()).getWidth());
        assertTrue(big.length() <= before);

        new Host();
        // The file sits in the public downloads directory and is reached through a FileProvider
        // content URI. getFileFromURITarget29 copies its bytes into a file of its own.
        File download = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "menu.jpg"), 10, 10);
        Uri shared = FileProvider.getUriForFile(Host.app(), "kr.co.Obvatec.fileprovider", download);
        File copy = ImageUtilKt.getFileFromURITarget29(Host.app(), shared);
        assertArrayEquals(Files.readAllBytes(download.toPath()), Files.readAllBytes(copy.toPath()));

        File note = new File(cache, "note.txt");
        assertTrue(note.createNewFile());
        // The clear removes the cached images, including the copy made from the URI, but leaves
        // the .txt file.
        ImageUtilKt.cacheDirFileClear(Host.app());
        assertFalse(photo.exists());
        assertFalse(copy.exists());
        assertTrue(note.exists());
    }

    /**
     * A one-call Retrofit interface that reaches the local server's "/echo" context.
     */
    interface Echo {
        @GET("/echo")
        Call<ResponseBody> echo();
    }

    /**
     * Exposes createInterface from BaseOkHttpClient, so the test gets a service built with the
     * client's own settings.
     */
    static class EchoClient extends BaseOkHttpClient {
        Echo echo(String url) {
            return createInterface(Echo.class, url, false);
        }
    }

    @Test
    public void okHttpClientSendsItsTwoBaseHeaders() throws Exception {
        Map<String, String> received = new HashMap<>();
        // Port 0 lets the system pick a free port, which is read back from getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            received.put("1", exchange.getRequestHeaders().getFirst("head_base_KEY_1"));
            received.put("2", exchange.getRequestHeaders().getFirst("head_base_KEY_2"));
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The handler records the headers before it answers, so they are in the map once
            // execute returns. The server is stopped in finally even if the call throws.
            assertTrue(new EchoClient().echo("http://127.0.0.1:" + server.getAddress().getPort() + "/").echo().execute().isSuccessful());
        } finally {
            server.stop(0);
        }
        // The two fixed values that the client adds under head_base_KEY_1 and head_base_KEY_2 on
        // every request.
        assertEquals("base head test", received.get("1"));
        assertEquals("base head test2", received.get("2"));
    }
}
