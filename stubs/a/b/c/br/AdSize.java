// Stand-in for the ad SDK's banner size (the SDK is not served here).
package a.b.c.br;

public class AdSize {
	public static final AdSize SIZE_320x50 = new AdSize(320, 50);

	public final int width;
	public final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
