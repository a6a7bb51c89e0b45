// Stand-in for the ad SDK's banner view (the SDK is not served here): an empty view of the banner's size
// that has no ad to show, so its listener is told that none was received.
package a.b.c.br;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private final AdSize size;

	public AdView(Context context, AdSize size) {
		super(context);
		this.size = size;
	}

	public void setAdListener(AdViewListener listener) {
		if (listener != null) {
			listener.onFailedToReceivedAd(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
	}
}
