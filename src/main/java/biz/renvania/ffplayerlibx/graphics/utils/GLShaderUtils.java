/*
 * Reads a text asset, such as shader source, into one string, appending a newline after every line
 * read so the text keeps its line breaks.
 */
package biz.renvania.ffplayerlibx.graphics.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GLShaderUtils {

    public static String getShaderFromAsset(Context context, String fileName) {
        InputStream ins = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            ins = context.getAssets().open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(ins));

            String tempString;
            while ((tempString = bufferedReader.readLine()) != null) {
                stringBuilder.append(tempString).append("\n");
            }

        } catch (IOException e) {
            // On a failure to open or read, the trace is printed and the text read so far is
            // returned, which is empty if the asset could not be opened.
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return stringBuilder.toString();
    }

}
