package parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import collage.scrap.ScrapMetrics;

/**
 * Reads a scrapbook template ({"data":{"rect":[{"name", "position":[l,t,r,b]}...]}}, a 0-1000
 * grid) into one ScrapMetrics per rect: its width and height on the grid, its index in the list
 * and its scale ("scale" of the rect, 1 when absent).
 */
public class ScrapParser {

    /** A null or malformed template gives the rects read so far (an empty list at worst). */
    public List<ScrapMetrics> parse(JSONObject jsonObject) {
        List<ScrapMetrics> list = new ArrayList<>();
        if (jsonObject == null) {
            return list;
        }
        try {
            JSONArray rects = jsonObject.getJSONObject("data").getJSONArray("rect");
            for (int i = 0; i < rects.length(); i++) {
                JSONObject rect = rects.getJSONObject(i);
                JSONArray position = rect.getJSONArray("position");
                double width = position.getDouble(2) - position.getDouble(0);
                double height = position.getDouble(3) - position.getDouble(1);
                list.add(new ScrapMetrics(width, height, i, rect.optDouble("scale", 1.0)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
