/*
 * Bootstraps the process. It registers the dependency modules, installs the registry as the global
 * graph, publishes the static instance, registers the upgrade receiver and starts data collection,
 * all in every process. Analytics setup and the remote-config fetch run only when this process's
 * name equals the package name. The static getters depend on onCreate having run.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.app.ActivityManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import base.BaseApplication;

import search.SearchModule;
import storage.StorageModule;
import measurement.SpeedTestModule;
import analytics.AnalyticsModule;
import di.modules.ModuleHolder;
import koin.bridge.ServiceLocator;
import di.factory.ModuleRegistryFactory;
import di.registry.ModuleRegistry;
import di.graph.GraphHolder;
import datacollection.DataCollectionService;
import app.ui2.AnalyticsTracker;
import app.ui2.UiUtils;
import app.remoteconfig.FirebaseRemoteConfigRepository;
import app.remoteconfig.RemoteConfigRepository;
import app.search.SearchInitializer;
import performance.rating.ConfigLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver;

public class Application extends BaseApplication
{
	public static Application instance;

	@Override
	public final void onCreate()
	{
		super.onCreate();
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		// The modules must be registered and the graph installed before any ServiceLocator lookup
		// below, including the one for DataCollectionService.
		ModuleRegistry registry = ModuleRegistryFactory.create(this);
		registry.register(
			StorageModule.create(),
			SpeedTestModule.create(),
			SearchModule.create(),
			AnalyticsModule.create(),
			ModuleHolder.getModule());

		GraphHolder.instance.install(registry);
		// getContext dereferences this, so it throws NullPointerException if called before
		// onCreate reaches here.
		instance = this;

		int code = AppUpgradedReceiver.code;
		AppUpgradedReceiver.Registrar.register(this);

		DataCollectionService dataCollectionService = ServiceLocator.get(DataCollectionService.class);
		dataCollectionService.start();

		Random random = UiUtils.random;
		// Looks this process up by pid in the running-process list. A missing ActivityManager or a
		// null list is treated as empty, which leaves isMainProcess false and skips the
		// main-process block.
		int myPid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) getSystemService("activity");
		List<ActivityManager.RunningAppProcessInfo> processes;
		if (activityManager == null) {
			processes = new ArrayList<>();
		} else {
			processes = activityManager.getRunningAppProcesses();
			if (processes == null) {
				processes = new ArrayList<>();
			}
		}
		boolean isMainProcess = false;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid != myPid) {
				continue;
			}
			String processName = info.processName;
			if (processName != null && processName.equals("meteor.test.and.grade.internet.connection.speed")) {
				isMainProcess = true;
			}
			// Only one entry can carry our pid, so the scan stops at it whether or not its name
			// matches.
			break;
		}

		// Any other process that runs this Application class skips analytics and remote config.
		if (isMainProcess) {
			AnalyticsTracker.INSTANCE.init(this);

			RemoteConfigRepository remoteConfigRepository = ServiceLocator.get(FirebaseRemoteConfigRepository.class);
			remoteConfigRepository.fetchConfig(new SearchInitializer());
		}
	}

	public static Context getContext()
	{
		return instance.getApplicationContext();
	}

	public static ConfigLoader getComponent()
	{
		return ServiceLocator.get(ConfigLoader.class);
	}
}
