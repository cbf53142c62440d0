package com.zentetix.framework;

import static org.junit.Assert.assertEquals;

import com.zentetix.framework.components.MIAClassFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassFactoryTest {

    @Test
    public void logicalNamesResolveThroughTheBundledAsset() {
        MIAClassFactory.initialize(RuntimeEnvironment.getApplication());
        assertEquals("LoginViewActivityNew", MIAClassFactory.getInstance().getActivityName("LoginViewController"));
    }
}
