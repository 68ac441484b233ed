package fox.test;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * On ART, EventBus may call a public subscriber method of a non-public (anonymous) class; the
 * JVM refuses that reflective call. This index hands EventBus the same subscriber methods made
 * accessible, so the app's anonymous subscribers work under Robolectric as on a device.
 */
final class JvmEventBus implements SubscriberInfoIndex {

    static void install() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", EventBus.builder().addIndex(new JvmEventBus()).build());
    }

    @Override
    public SubscriberInfo getSubscriberInfo(final Class<?> subscriberClass) {
        final List<SubscriberMethod> methods = new ArrayList<>();
        for (Method method : subscriberClass.getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null && method.getParameterTypes().length == 1) {
                method.setAccessible(true);
                methods.add(new SubscriberMethod(method, method.getParameterTypes()[0], subscribe.threadMode(),
                        subscribe.priority(), subscribe.sticky()));
            }
        }
        if (methods.isEmpty()) {
            return null;
        }
        return new SubscriberInfo() {
            @Override
            public Class<?> getSubscriberClass() {
                return subscriberClass;
            }

            @Override
            public SubscriberMethod[] getSubscriberMethods() {
                return methods.toArray(new SubscriberMethod[0]);
            }

            @Override
            public SubscriberInfo getSuperSubscriberInfo() {
                return null;
            }

            @Override
            public boolean shouldCheckSuperclass() {
                return true;
            }
        };
    }
}
