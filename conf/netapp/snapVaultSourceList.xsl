<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- snapvault-primary-destinations-list-info: sourcePath=<path> -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/snapvault-primary-destinations/snapvault-primary-destination-info">
<xsl:text>sourcePath=</xsl:text><xsl:value-of select="source-path"/>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
