/*
 * Declares an empty class with only a no-argument constructor and no state.
 */
package com.lannezo.mobidines.components.vo;

public class MunaVo {




    public MunaVo() {

    }


}
