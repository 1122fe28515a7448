package ls.lsjobseeker.utility;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats of the profile forms: sdf for experience dates ("Jan, 2019"), sdf1 for passing
 * years ("2019").
 */
public class UtilCalender {
    public static SimpleDateFormat sdf = new SimpleDateFormat("MMM, yyyy", Locale.US);
    public static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy", Locale.US);
}
