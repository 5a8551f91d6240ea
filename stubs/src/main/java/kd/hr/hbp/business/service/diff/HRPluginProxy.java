// Stand-in for the HR base platform's extension-point proxy (kd.hr.hbp.business.service.diff): no customer extension is installed, so calls reach only the standard implementation handed in, if any.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final List<T> plugins;

    public HRPluginProxy(T standardImpl, Class<T> pluginType, String extPointName) {
        this.plugins = standardImpl == null ? Collections.<T>emptyList() : Collections.singletonList(standardImpl);
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
