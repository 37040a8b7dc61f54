/*
 * Checks that a capture whose picture yields no CMC-7 still succeeds with status 201, with both
 * images and no cmc7 field.
 */
package net.drarimex.mrdcserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureWithoutCmc7Test {

    @Test
    public void aPictureWithoutCmc7LeavesTheChequeWithoutOne() throws Exception {
        // the stand-in's picture less its comment segment, which carries the CMC-7 line
        byte[] jpeg = Files.readAllBytes(new File(System.getProperty("mrdc.camera.picture")).toPath());
        // The two bytes after the first segment's marker hold its length, big-endian, counting
        // themselves but not the marker, so 2 is added; e.g. a length of 0x0010 gives 18 bytes to
        // drop.
        int comment = ((jpeg[4] & 0xFF) << 8 | (jpeg[5] & 0xFF)) + 2;
        byte[] plain = new byte[jpeg.length - comment];
        // Keeps the two start-of-image bytes, then everything after the dropped segment.
        System.arraycopy(jpeg, 0, plain, 0, 2);
        System.arraycopy(jpeg, 2 + comment, plain, 2, jpeg.length - 2 - comment);
        File picture = File.createTempFile("plain", ".jpg");
        Files.write(picture.toPath(), plain);
        // The property stays set for the rest of the run, so from here on the camera returns the
        // stripped picture.
        System.setProperty("mrdc.camera.picture", picture.getPath());

        Client.start(false);
        String token = Client.token("0835", "123456");
        Client.call("GET", "configurations/", token, Map.of());
        String[] ids = Client.deposit(token);
        JSONObject answer = Client.capture(token, ids[0], ids[1]);
        assertEquals(201, answer.getInt("response_code"));
        assertFalse(answer.getJSONObject("response_data").has("cmc7"));
        assertEquals(2, answer.getJSONObject("response_data").getJSONArray("images").length());
    }
}
