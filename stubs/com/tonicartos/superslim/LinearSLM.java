// Stand-in for com.tonicartos.superslim.LinearSLM (SuperSLiM), which the registry does not serve.
package com.tonicartos.superslim;

/**
 * The linear section layout: only its id, which marks a row's section as linear.
 */
public class LinearSLM {

    public static final int ID = 1;

    private LinearSLM() {
    }
}
