/*
 * Reads every config element of the "fox.boot" extension point and orders the named modules so
 * that each comes after the modules it depends on. It then creates and starts them one by one,
 * giving each an equal share of a 100-unit progress budget. A dependency cycle, an unregistered
 * dependency or a failure while loading ends the run with a single status. A module returning code
 * 1 or 4 also ends it, with that module's status. Started modules go into a static,
 * insertion-ordered map, which unload walks in reverse to stop them and then empties.
 */
package com.torlario.mobile.engine.boot;

import android.content.Context;

import com.obnozo.framework.facade.engine.IBoot;
import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;

import fox.core.Platform;
import fox.core.plugin.IConfigElement;
import fox.core.plugin.IExtension;
import fox.core.util.AlertDialog;
import fox.core.util.LogHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 启动管理
 */
public class BootManager {

    /**
     * Id of the extension point whose elements load reads.
     */
    private static String BOOT_POINT = "fox.boot";

    private static final String TAG = "BootManager";

    /**
     * Insertion order follows start order, which unload reverses. The map is static, so it holds
     * modules across load calls until unload clears it, and a repeated id keeps its first
     * position.
     */
    private static Map<String, BootModule> bootMap = new LinkedHashMap<>();

    public static Status[] load(Context context, IProgressMonitor monitor) {
        //Key为预启动模块名称
        Map<String, IConfigElement> preExtensionPoints = new HashMap<>();
        //{Key=预启动模块名称,Value=依赖的预启动模块}
        Map<String, Set<String>> dependentMap = new HashMap<>();

        //需要启动的插件
        final IExtension extensions[] = Platform.getInstance().getExtensionRegistry().getExtensionPoint(BOOT_POINT).getExtensions();
        for (final IExtension extension : extensions) {
            for (IConfigElement ce : extension.getConfigElements()) {
                // A later element with the same name replaces the earlier one in both maps.
                String preName = ce.getAttribute("name");
                preExtensionPoints.put(preName, ce);

                Set<String> anyPreNames = new HashSet<>();
                // Every registered name gets a set, possibly empty, so names without depend
                // children are still keys of dependentMap and pass the registration check.
                IConfigElement[] furthers = ce.getChildren("depend");
                for (IConfigElement child : furthers) {
                    String dependentName = child.getAttribute("name");
                    anyPreNames.add(dependentName);
                }
                dependentMap.put(preName, anyPreNames);
            }
        }
        //按依赖排序后的需要启动的插件
        List<String> sortPreExtensions = new LinkedList<>();
        // dependentMap is a HashMap, so only dependency order is fixed; modules with no dependency
        // between them come in no set order. A key already placed as another module's dependency
        // is skipped.
        for (String key : dependentMap.keySet()) {
            if (sortPreExtensions.contains(key)) {
                continue;
            }
            // A new set for each root module; the recursion records the modules on the current path.
            Set<Set<String>> detectHistoryDependent = new HashSet<>();//循环依赖标示
            // Any exception, such as a cycle or an unregistered dependency, ends load with a
            // single Status(1) before any module starts.
            try {
                checkAndConstructDependRelation(key, dependentMap, detectHistoryDependent, sortPreExtensions);
            } catch (Exception e) {
                return new Status[]{new Status(1)};
            }
        }
        if (sortPreExtensions.size() > 0) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // Integer share per module: 3 modules get 100 / 3 = 33 each, and more than 100 modules
            // get 0 each.
            int work = 100 / sortPreExtensions.size();
            Status[] result = new Status[sortPreExtensions.size()];
            for (int i = 0; i < sortPreExtensions.size(); i++) {
                String extensionId = sortPreExtensions.get(i);
                // Every id in the sorted list is a key of dependentMap, which was filled alongside
                // preExtensionPoints, so the element is found.
                IConfigElement ce = preExtensionPoints.get(extensionId);
                String text = ce.getAttribute("text");
                if (text == null)
                    text = extensionId;
                SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, work);
                subMonitor.setTaskName("加载:" + text);
                try {
                    String className = ce.getAttribute("class");
                    LogHelper.info(BootManager.class, "className:" + className);
                    // The class attribute names an IBoot implementation, loaded through the
                    // thread's context class loader and built with its no-argument constructor. A
                    // missing class, a failing constructor or a failed cast lands in the catch
                    // below.
                    Class clazz = loader.loadClass(className);
                    IBoot bootManager = (IBoot) clazz.newInstance();
                    Status s = bootManager.start(context, subMonitor);
                    // Code 1 or 4 stops loading at once and returns only that status. Modules
                    // started before it stay in bootMap, and this one is not added.
                    if (s.getResultCode() == 1) {
                        return new Status[]{s};
                    } else if (s.getResultCode() == 4) {
                        return new Status[]{s};
                    }
                    // Only modules that started without those codes are recorded, keyed by
                    // extension id, so unload can stop them.
                    result[i] = s;
                    BootModule bootModule = new BootModule();
                    bootModule.text = text;
                    bootModule.boot = bootManager;
                    bootMap.put(extensionId, bootModule);
                } catch (final Throwable e) {
                    String errorMsg = e.getMessage();
                    AlertDialog.show("提示", "加载启动模块失败 " + "cause: " + errorMsg, new String[]{"退出"}, new int[]{0});
                    return new Status[]{new Status(1)};
                } finally {
                    // Runs on every path, early returns included, so each module's share is
                    // reported to the parent even when it fails.
                    subMonitor.done();
                }
            }
            return result;
        } else {
            return new Status[0];
        }

    }

    /**
     * 检测预启动模块的依赖关系，并按依赖顺序把模块加入列表（被依赖的模块在前）。
     * <p>
     * 发现循环依赖、依赖未注册的模块或模块依赖自身时抛出异常。
     */
    private static void checkAndConstructDependRelation(String key, Map<String, Set<String>> dependentModuleMap
            , Set<Set<String>> detectHistoryDependent, List<String> dependentList) throws Exception {
        // The set is null only for a key missing from the map; load never passes one, since
        // dependencies are checked with containsKey before recursing.
        Set<String> moduleDependentElements = dependentModuleMap.get(key);
        //有依赖其他模块
        if (moduleDependentElements != null) {
            //判断预启动插件是否存在循环依赖关系
            Set<String> current = Collections.singleton(key);
            // The history holds the modules on the current recursion path as one-element sets.
            // Example: A depends on B and B on A; visiting A adds {A}, B adds {B}, then revisiting
            // A finds {A} and throws.
            if (detectHistoryDependent.contains(current)) {
                // Meeting a module again on the current dependency path is treated as a cycle.
                throw new Exception("预启动模块存在循环依赖关系，请检查预启动模块[" + key + "]的依赖关系");
            }

            //记录到history中
            detectHistoryDependent.add(current);

            // Each dependency is checked and placed before key itself is added at the end, so
            // dependencies precede dependents. A dependency already in the list is walked again
            // but not added twice.
            for (String moduleDependentElement : moduleDependentElements) {
                //校验依赖模块是否存在
                if (!dependentModuleMap.containsKey(moduleDependentElement)) {
                    throw new Exception("预启动模块[" + moduleDependentElement + "],没有注册");
                }

                //校验模块是否自己依赖自己
                if (key.equals(moduleDependentElement)) {
                    throw new Exception("预启动模块存在循环依赖关系，请检查预启动模块[" + key + "]的依赖关系");
                }

                //检查依赖模块是否存在循环依赖
                checkAndConstructDependRelation(moduleDependentElement, dependentModuleMap, detectHistoryDependent, dependentList);
            }
            // Removing key once its dependencies are done lets a diamond pass without a false
            // cycle: if A needs B and C and both need D, D is visited twice.
            detectHistoryDependent.remove(current);


        }

        //尚未加入列表时加入
        if (!dependentList.contains(key)) {
            dependentList.add(key);
        }
    }

    /**
     * Stops recorded modules in reverse start order, each with an equal share of 100 progress
     * units, then clears bootMap. result[i] stays null when a module's isStarted is false or its
     * stop throws; exceptions are only logged, so the remaining modules are still stopped.
     */
    public static Status[] unload(Context context, IProgressMonitor monitor) {
        int count = bootMap.size();
        Status[] result = new Status[count];
        List<String> prekeys = new LinkedList<>();
        for (String key : bootMap.keySet()) {
            // Inserting at the head reverses insertion order: modules started A, B, C are stopped
            // C, B, A.
            prekeys.add(0, key);
        }
        // Guards the division when nothing was started; the loop then does not run and an empty
        // array is returned.
        int work = count > 0 ? 100 / count : 0;
        for (int i = 0; i < prekeys.size(); i++) {
            String key = prekeys.get(i);
            BootModule bootModule = bootMap.get(key);
            SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, work);
            subMonitor.setTaskName("卸载:" + bootModule.text);
            try {
                if (bootModule.boot.isStarted())
                    result[i] = bootModule.boot.stop(context, subMonitor);
            } catch (Exception e) {
                LogHelper.err(BootManager.class, e.getMessage());
            } finally {
                subMonitor.done();
            }

        }
        bootMap.clear();
        return result;
    }

    /**
     * Pairs a started IBoot with its display text, which unload uses for task names.
     */
    private static class BootModule {
        public IBoot boot;
        public String text;
    }

}
