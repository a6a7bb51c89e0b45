// Stand-in for the ad SDK's spot-ad listener (the SDK is not served here).
package a.b.c.st;

public interface SpotDialogListener {
	void onShowSuccess();

	void onShowFailed();
}
