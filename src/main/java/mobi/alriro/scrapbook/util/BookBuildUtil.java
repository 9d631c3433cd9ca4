/*
 * Turns a layout JSON object into ScrapItem placements, reading x, y, degree and scale from each
 * entry of its data.location array.
 */
package mobi.alriro.scrapbook.util;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.scrapbook.res.ScrapItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookBuildUtil {


	public List<ScrapItem> bulidBook(JSONObject jsonObject){

		List<ScrapItem> scrapItemList=new ArrayList<ScrapItem>();
		try {

			JSONObject jsonObject1= jsonObject.getJSONObject("data");
			JSONArray jsonArray = jsonObject1.getJSONArray("location");

			for (int i=0;i<jsonArray.length();i++){

				JSONObject jsonObjectx=jsonArray.getJSONObject(i);

				Double x=jsonObjectx.getDouble("x");
				Double y=jsonObjectx.getDouble("y");
				// getInt truncates a fractional degree, so 45.7 becomes 45.
				int degree=jsonObjectx.getInt("degree");
				Double scale=jsonObjectx.getDouble("scale");

				scrapItemList.add(new ScrapItem(x,y,degree,scale));

			}


		} catch (Exception e){
			// A missing key or bad value stops parsing there, so the returned list keeps only the
			// entries before the failing one.
			e.printStackTrace();
		}




		return scrapItemList;

	}
}
