// Stand-in for the HR base platform's extension-point proxy (kd.hr.hbp.business.service.diff): no customer extension is installed, so calls reach only the standard implementation handed in, if any.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final Class<T> pluginType;
    private final String extPointName;
    private final List<T> plugins;

    public HRPluginProxy(T standardImpl, Class<T> pluginType, String extPointName) {
        this.pluginType = pluginType;
        this.extPointName = extPointName;
        this.plugins = standardImpl == null ? Collections.<T>emptyList() : Collections.singletonList(standardImpl);
    }

    public List<T> getPlugins() {
        return plugins;
    }

    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }

    public <R> R callReplaceIfPresent(Function<T, R> call) {
        List<R> results = callReplace(call);
        return results.isEmpty() ? null : results.get(0);
    }

    public void invokeReplace(Consumer<T> call) {
        for (T plugin : plugins) {
            call.accept(plugin);
        }
    }

    public Class<T> getPluginType() {
        return pluginType;
    }

    public String getExtPointName() {
        return extPointName;
    }
}
