// Stand-in for JD's VideoParam.
package com.jingdong.common.unification.video;

import com.jingdong.common.unification.filter.FilterTools;

import java.io.Serializable;
import java.util.List;

public class VideoParam implements Serializable {
    public int recordCurrentState;
    public int recordFunctionControl;
    public int recordMaxTime = 10;
    public int recordMinTime = 3;
    public boolean needEditor;
    public int editorFunctionControl;
    public long cutMaxTime = 10000;
    public long cutMinTime = 3000;
    public List<FilterTools.FilterType> filterTypes;
    public List<FilterTools.FilterType> picFilterTypes;
    public boolean needEditorPic;
    public String editorVideoPath;
}
