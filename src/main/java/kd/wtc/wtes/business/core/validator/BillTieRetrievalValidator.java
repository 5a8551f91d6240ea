/*
 * Turns a message stored under RETRIEVEL into a parameter failure, but only for TieRequestStd
 * requests.
 */
package kd.wtc.wtes.business.core.validator;

import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.TieRequestStd;

public class BillTieRetrievalValidator extends AbstractTieParamValidator {

    @Override
    public void validate() throws TieParamValidatorException {
        TieRequest tieRequest = this.getTieRequest();
        // Any other request type passes without reading RETRIEVEL.
        if (tieRequest instanceof TieRequestStd) {
            Object object = this.initParams.get("RETRIEVEL");
            // An absent key or any other object type also passes; the message text of a
            // TieMessageStd becomes the exception message.
            if (object instanceof TieMessageStd) {
                TieMessageStd tms = (TieMessageStd) object;
                throw new TieParamValidatorException(tms.getMsg());
            }
        }
    }
}
