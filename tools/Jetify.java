import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Rewrites AARs built on the old support library to androidx, as the app's Android build did
 * (jetifier). Run as: java -cp <jetifier jars> tools/Jetify.java <in dir> <out dir>
 */
public class Jetify {
    public static void main(String[] args) {
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        // config, reversed, rewrite support lib, fall back when a type is missing,
        // ambiguous packages, strip signatures, data binding version
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, true, null);
        Set<FileMapping> files = new HashSet<>();
        for (File in : new File(args[0]).listFiles()) {
            files.add(new FileMapping(in, new File(args[1], in.getName())));
        }
        processor.transform2(files, false, false);
    }
}
