<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- system-get-version: the release text, without the colon that follows the release on C-Mode
     ("NetApp Release 8.3.2P5: Tue Aug ..." gives "NetApp Release 8.3.2P5 Tue Aug ...") -->
<xsl:template match="/"><xsl:value-of select="concat(substring-before(results/version, ':'), substring-after(results/version, ':'))"/></xsl:template>
</xsl:stylesheet>
