package at.valrirex.gs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for bStats' Metrics: it sends nothing. A second after it is created it computes each
 * chart and prints it to the server console.
 */
public class Metrics {

	private final List<SimplePie> charts = new ArrayList<SimplePie>();

	public Metrics(JavaPlugin plugin) {
		Bukkit.getServer().getScheduler().runTaskLater(plugin, () -> {
			for (SimplePie chart : this.charts) {
				try {
					Bukkit.getConsoleSender().sendMessage("[Metrics] " + chart.chartId + ": " + chart.callable.call());
				} catch (Exception e) {
					Bukkit.getConsoleSender().sendMessage("[Metrics] " + chart.chartId + " failed: " + e);
				}
			}
		}, 20L);
	}

	public void addCustomChart(SimplePie chart) {
		this.charts.add(chart);
	}

	public static class SimplePie {

		private final String chartId;
		private final Callable<String> callable;

		public SimplePie(String chartId, Callable<String> callable) {
			this.chartId = chartId;
			this.callable = callable;
		}
	}
}
