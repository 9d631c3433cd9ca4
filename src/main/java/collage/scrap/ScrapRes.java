/*
 * Resource entry that parses its layout description from an asset JSON file into a JSONObject,
 * opening the asset through the context inherited from WBRes.
 */
package collage.scrap;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import mobi.alriro.lib.resource.WBRes;

import org.json.JSONObject;

public class ScrapRes extends WBRes {
    private JSONObject jsonObject;
    private int imageNumber;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    private String layoutPath;

    /**
     * Does nothing when no path is set. On any read or parse failure the stack trace is printed
     * and jsonObject keeps its previous value, which is null if nothing was loaded before.
     */
    public void loadDataFromFile() {
        if (layoutPath != null && !layoutPath.isEmpty()) {
            AssetManager assets = context.getAssets();
            try (InputStream is = assets.open(layoutPath);
                 BufferedReader br = new BufferedReader(new InputStreamReader(is), 4096)) {
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();
                while (line != null) {
                    // Lines are joined without separators; JSON strings cannot contain raw line
                    // breaks, so only whitespace between tokens is lost.
                    sb.append(line);
                    line = br.readLine();
                }
                JSONObject json = new JSONObject(sb.toString());
                jsonObject = json;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void setImageNumber(int imageNumber) {
        this.imageNumber = imageNumber;
    }

    public void setLayoutPath(String layoutPath) {
        this.layoutPath = layoutPath;
    }
}
