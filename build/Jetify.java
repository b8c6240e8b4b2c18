// Rewrites an AAR built on the old Android support library to AndroidX (what the Android Gradle
// plugin's "jetifier" does), so that it links against the AndroidX libraries of this build.
// Run as a single-file program: java -cp <jetifier-processor and its dependencies> Jetify.java in.aar out.aar
// Types that AndroidX dropped (lollipin's unused PinActionBarActivity names ActionBarActivity) fall back to a plain rename.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, true);
    }
}
