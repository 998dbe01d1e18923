/*
 * Called by RadioTree.goGroup after each rebuild, with the tree whose list changed.
 */
package com.lorlaro.cradio.data;

public interface TreeCallBack
{
	public void onGoGroup(RadioTree treeObj);
}
