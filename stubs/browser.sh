#!/bin/sh
# Browser stand-in: the client runs its browser command with a URL to show (help page, pushed
# URLs). This script only appends the URL to $BROWSER_LOG (default /tmp/browser.log).
echo "$1" >> "${BROWSER_LOG:-/tmp/browser.log}"
