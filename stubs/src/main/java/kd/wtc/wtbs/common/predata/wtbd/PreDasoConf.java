// Stand-in for the preset data-source configurations (kd.wtc.wtbs.common.predata.wtbd): boids of preset wtbd data.
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: class prefix 101 followed by the preset code. */
public final class PreDasoConf {

    public static final Long PD_1090_S = 1011090L;

    private PreDasoConf() {
    }
}
