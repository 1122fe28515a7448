package ls.lsjobseeker.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.Map;

/**
 * A location field whose suggestions are place maps; a picked one fills in its "description".
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        if (selectedItem instanceof Map) {
            return String.valueOf(((Map<?, ?>) selectedItem).get("description"));
        }
        return super.convertSelectionToString(selectedItem);
    }
}
