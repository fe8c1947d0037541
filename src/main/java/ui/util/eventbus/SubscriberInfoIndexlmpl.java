/*
 * EventBus subscriber index that maps each subscriber class to its handler methods, so EventBus
 * can find them without scanning by reflection. The static block registers three classes. Each has
 * one sticky, main-thread handler with priority 0, and getSubscriberInfo returns a class's entry
 * or null.
 */
package ui.util.eventbus;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import ui.activity.DetailActivity;
import ui.activity.MainActivity;
import ui.bean.RecordItem;
import ui.fragment.MeFragment;

public class SubscriberInfoIndexlmpl implements SubscriberInfoIndex{
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static{
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // true tells EventBus to check superclasses as well. The method name must match a method
        // declared in MainActivity, or registering that subscriber fails.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAltVersionMsgStickyEvent", RecordItem.class, ThreadMode.MAIN, 0, true)
        }));

        putIndex(new SimpleSubscriberInfo(DetailActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMoonStickyEvent", MessageEvent.class, ThreadMode.MAIN, 0, true)
        }));

        putIndex(new SimpleSubscriberInfo(MeFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onShowNewVersionEvent", ShowNewVersion.class, ThreadMode.MAIN, 0, true)
        }));
    }

    /**
     * Keyed by subscriber class, so a second entry for the same class would replace the first.
     */
    private static void putIndex(SubscriberInfo info){
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass){
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }

}
