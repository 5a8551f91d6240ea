// Stand-in for the WTC base module's extension-point proxy (kd.wtc.wtbs.business.extplugin): no customer extension is installed, so calls reach only the standard implementation handed in, if any.
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class WTCPluginProxy<T> {

    private final List<T> plugins;

    public WTCPluginProxy(T standardImpl, Class<T> pluginType, String extPointName) {
        this.plugins = standardImpl == null ? Collections.<T>emptyList() : Collections.singletonList(standardImpl);
    }

    /** The implementations a call runs: the standard one if handed in (no customer extensions). */
    public List<T> getPlugins() {
        return plugins;
    }

    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }

    public void invokeReplace(Consumer<T> call) {
        for (T plugin : plugins) {
            call.accept(plugin);
        }
    }

    public void invokeReplaceIfPresent(Consumer<T> call) {
        invokeReplace(call);
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
