/* The page script the browser injects into each page; its recording, playback and fill functions
   come with the saved-accounts and fastpay work. */
