/*
 * Result of an initialisation step, made only through three factories. success carries data and no
 * message, exclusion carries only a message, and partial carries both, with null data or message
 * rejected by Assert. hasParams tells the shapes apart by whether data is present, so only an
 * exclusion result returns false.
 */
package kd.wtc.wtes.business.core.init;

import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieResult;
import kd.wtc.wtes.common.util.Assert;

/**
 * description: 初始化结果
 */
public class InitParamResult implements TieResult {

    private final Object initData;

    private final TieMessage message;

    private InitParamResult(Object initData,TieMessage message){
        this.initData = initData;
        this.message = message;
    }

    public Object getInitData() {
        return initData;
    }

    public static InitParamResult success(Object initData){
        Assert.nonNull(initData,"initData");
        return new InitParamResult(initData,null);
    }

    /**
     * The message is not checked here, so an exclusion result can carry a null message.
     */
    public static InitParamResult exclusion(TieMessage message){
        return new InitParamResult(null,message);
    }


    public static InitParamResult partial(Object initData,TieMessage message){
        Assert.nonNull(initData,"initData");
        Assert.nonNull(message,"message");
        return new InitParamResult(initData,message);
    }



    public boolean hasParams(){
        return initData != null;
    }

    @Override
    public TieMessage getMessage() {
        return message;
    }
}
