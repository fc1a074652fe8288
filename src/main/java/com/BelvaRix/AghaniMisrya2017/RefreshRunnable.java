package com.BelvaRix.AghaniMisrya2017;

/**
 * Refreshes the owner's list and view.
 */
final class RefreshRunnable
  implements Runnable
  {
  final HistoryReadTask host;
    
  /**
   * Create instance.
   * @param host the host task
   */
  RefreshRunnable(final HistoryReadTask host)
    {
    this.host = host;
    }
  
  @Override
  public final void run()
    {
    // The list is refreshed before the view, so the view redraws from the updated list.
    host.owner.trimHistoricalRecords();
    host.owner.sortActivities();
    }  
  }
