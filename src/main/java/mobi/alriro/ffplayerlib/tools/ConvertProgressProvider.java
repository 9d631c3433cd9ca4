/*
 * Holds one static provider and passes an integer progress to its onConvertProgress, which does
 * nothing unless a subclass overrides it.
 */
package mobi.alriro.ffplayerlib.tools;

public class ConvertProgressProvider {

	private static ConvertProgressProvider PROVIDER;

	private static void convertProgress(int progress) {

		if (PROVIDER != null) {
			PROVIDER.onConvertProgress(progress);
		}

	}

	public static void SetProviderListener(ConvertProgressProvider provider) {
		PROVIDER = provider;
	}


	public void onConvertProgress(int progress) {

	}
}
