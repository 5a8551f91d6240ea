// Stand-in for the Cosmic SDK event after exception data is cleaned: the attendance states touched and the request.
package kd.sdk.wtc.wtes.business.tie.persistent.clean;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attfile.AttStateExt;
import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;

public class AfterCleanExDataEvent {

    public AfterCleanExDataEvent(List<AttStateExt> attStates, TieRequestExt request) {
    }

}
