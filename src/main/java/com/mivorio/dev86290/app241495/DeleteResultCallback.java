package com.mivorio.dev86290.app241495;

/**
 * Callback for the result of a file delete operation
 * Responsible for notifying clients if the delete failed
 */
final class DeleteResultCallback implements DeleteCallback
{
	final String key;
	final String filePath;
	final AudioCacheService service;

	DeleteResultCallback(final AudioCacheService service, final String key, final String filePath)
	{
		this.service = service;
		this.key = key;
		this.filePath = filePath;
	}

	@Override
	public final void onDeleteResult(final boolean success)
	{
		if( success )
		{
			service.cache.setCached(key, false);
			service.cache.setStatus(key, CacheStatus.READY);
			service.broadcastDeleted(key, filePath);
		}
		else
			service.broadcastErrorMessage(key, "Unable to delete file: '" + filePath + "'");
	}
}
