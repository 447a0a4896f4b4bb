package com.meizu.media.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HanziToPinyinTest {

    private static String key(String title) {
        StringBuilder sb = new StringBuilder();
        for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(title)) {
            sb.append(token.target.toUpperCase()).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void chineseTitlesSortByPinyinAmongLatinOnes() {
        List<String> titles = new ArrayList<>(Arrays.asList("周杰伦", "Beyond", "阿杜", "张学友", "陈奕迅"));
        Collections.sort(titles, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return key(a).compareTo(key(b));
            }
        });
        assertEquals(Arrays.asList("阿杜", "Beyond", "陈奕迅", "张学友", "周杰伦"), titles);
    }

    @Test
    public void eachHanziIsOneTokenAndLatinRunsStayWhole() {
        List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get("Jay 周杰伦");
        assertEquals(4, tokens.size());
        assertEquals("Jay", tokens.get(0).target);
        assertEquals(HanziToPinyin.Token.LATIN, tokens.get(0).type);
        assertEquals("ZHOU", tokens.get(1).target);
        assertEquals("周", tokens.get(1).source);
        assertEquals("LUN", tokens.get(3).target);
    }
}
