// Stand-in for the kankan wheel widget library: the adapter type a WheelView shows.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

	int getItemsCount();

	CharSequence getItemText(int index);
}
