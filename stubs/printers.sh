#!/usr/bin/env bash
# Stand-in for the printers (receipt, kitchen and A4 printers that javafx.print reaches): installs
# Debian's CUPS (with lpr, which javafx.print spools through) and the cups-pdf driver, starts cupsd and adds the queue PDF as the default
# printer, so every printed page becomes a PDF file (in ~/PDF or /var/spool/cups-pdf, per cups-pdf.conf).
set -euo pipefail
if ! command -v cupsd >/dev/null || ! command -v lpr >/dev/null || [ ! -e /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups cups-bsd printer-driver-cups-pdf >/dev/null
fi
pgrep -x cupsd >/dev/null || cupsd
for i in $(seq 1 50); do lpstat -r >/dev/null 2>&1 && break; sleep 0.2; done
lpadmin -p PDF -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d PDF
