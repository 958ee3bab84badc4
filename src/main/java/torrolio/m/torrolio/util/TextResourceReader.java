package torrolio.m.torrolio.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextResourceReader {

    /**
     * Reads a raw resource, such as a shader, into one string with a newline after each line.
     */
    public static String readTextFileFromResource(Context context, int resourceId) {
        StringBuilder body = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resourceId)));
            String nextLine;
            while ((nextLine = reader.readLine()) != null) {
                body.append(nextLine).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException("Could not open resource: " + resourceId, e);
        }
        return body.toString();
    }
}
