/*
 * Holds one scrapbook layout resource: an asset path, a layout number and the JSON parsed from
 * that asset, which loadDataFromFile reads through the inherited context's AssetManager.
 */
package mobi.alriro.scrapbook.res;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import mobi.alriro.lib.resource.WBRes;

import org.json.JSONObject;

public class ScrapRes extends WBRes {

	private String layoutPath;
	private int imageNumber;
	private JSONObject jsonObject;

	public String getLayoutPath() {
		return layoutPath;
	}

	public void setLayoutPath(String layoutPath) {
		this.layoutPath = layoutPath;
	}

	public int getImageNumber() {
		return imageNumber;
	}

	public void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public void loadDataFromFile(){

		// Loading is skipped when no path is set, and jsonObject is left unchanged.
		if(layoutPath!=null&&layoutPath!=""){

			StringBuilder stringBuilder=new StringBuilder();
			final AssetManager assetManager = context.getAssets();


			// Both streams close automatically, and lines are joined without separators before
			// parsing.
			try (InputStream inputStream=assetManager.open(layoutPath);
				BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream),4096)) {
				String line = bf.readLine();
				while (line!=null) {
					stringBuilder.append(line);
					line=bf.readLine();
				}

				jsonObject=new JSONObject(stringBuilder.toString());
			} catch (Exception e) {
				// Any read or parse failure is only logged, so jsonObject keeps its previous
				// value, which is null for a fresh item.
				e.printStackTrace();
			}

		}
	}
}
