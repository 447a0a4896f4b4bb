package com.meizu.media.music.fragment;

import com.meizu.media.music.fragment.base.BaseFragment;

/**
 * 混合式界面--fragment
 */
@Deprecated
public class HybridWebViewFragment extends BaseFragment {
}
