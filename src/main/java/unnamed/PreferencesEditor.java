package unnamed;

import android.content.SharedPreferences;

/**
 * 偏好设置编辑器
 */
public interface PreferencesEditor extends SharedPreferences, SharedPreferences.Editor {
    /**
     * 关闭编辑器
     */
    void close();
}
