<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- system-get-version: the release text -->
<xsl:template match="/"><xsl:value-of select="results/version"/></xsl:template>
</xsl:stylesheet>
