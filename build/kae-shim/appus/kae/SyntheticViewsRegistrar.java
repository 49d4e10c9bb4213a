package appus.kae;

import com.intellij.mock.MockProject;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Registers the (still present) synthetic-view part of the kotlin-android-extensions compiler plugin.
 * Since Kotlin 1.8.0 the plugin's own AndroidComponentRegistrar first reports the compiler ERROR
 * "The Android extensions ... compiler plugin is no longer supported" and so fails every build;
 * this registrar replaces it in the plugin jar and does the same registration without that error.
 */
@SuppressWarnings("deprecation")
public final class SyntheticViewsRegistrar implements ComponentRegistrar {
  @Override
  public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
    boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
    AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
  }

  @Override
  public boolean getSupportsK2() {
    return false;
  }
}
